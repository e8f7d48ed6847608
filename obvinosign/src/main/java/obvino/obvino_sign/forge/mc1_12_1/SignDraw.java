/*
 * Turns a sign tile entity into a drawn image. find looks the image up from the sign's text, and
 * draw picks a yaw from the block metadata and takes the camera distance from the camera-relative
 * position. It then asks the image for batches and draws them translated to the sign's position.
 * drawBatches is also called for items; it saves and restores the GL attribute groups it touches,
 * so the caller's state is unchanged afterwards. After each draw, MarumaSign.drawn is told which
 * image was shown.
 */
package obvino.obvino_sign.forge.mc1_12_1;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

final class SignDraw {
    private SignDraw() {
    }

    static SignImage find(TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    /**
     * Wall signs store their facing in metadata: 2 gives 180, 4 gives 90 and 5 gives 270, while
     * any other value, including 3, gives 0.
     */
    private static float wallYaw(int meta) {
        switch (meta) {
            case 2: return 180f;
            case 4: return 90f;
            case 5: return 270f;
            default: return 0f;
        }
    }

    static void draw(SignImage image, TileEntitySign sign, double x, double y, double z) {
        boolean wall = Mc.isWallSign(sign);
        int meta = sign.func_145832_p();
        // Standing signs use metadata 0 to 15 as sixteenths of a turn, so meta 4 gives 4 * 22.5 =
        // 90 degrees.
        float yaw = wall ? wallYaw(meta) : meta * 22.5f;
        // x, y and z are already relative to the camera, so the square root of this sum is the
        // viewer distance passed to batches.
        double distanceSq = x * x + y * y + z * z;
        SignImage.Batch[] batches = image.batches(yaw, wall, Math.sqrt(distanceSq));

        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        drawBatches(batches);
        GL11.glPopMatrix();
        MarumaSign.drawn(image);
    }

    static void drawBatches(SignImage.Batch[] batches) {
        // Pushing these groups lets the final pop undo the lighting, blend, depth mask, cull,
        // alpha test and colour changes made below.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glNormal3f(0f, 1f, 0f);
        for (SignImage.Batch batch : batches) {
            Minecraft.func_71410_x().func_110434_K().func_110577_a(((PlatformImpl.Texture) batch.texture).location);
            // Batches with colors go through ModelArrays with culling, an alpha cutoff of 0.1, and
            // depth writes turned off when the batch blends; the others are drawn as
            // immediate-mode quads.
            if (batch.colors != null) {
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
            } else {
                float[] vertices = batch.vertices;
                GL11.glBegin(GL11.GL_QUADS);
                for (int i = 0; i < batch.vertexCount; ++i) {
                    // Each vertex takes five floats: x, y, z, then u, v.
                    int p = i * 5;
                    // one face normal per quad, from its first three vertices
                    if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                        int b = p + 5;
                        int c = b + 5;
                        float ux = vertices[b] - vertices[p];
                        float uy = vertices[b + 1] - vertices[p + 1];
                        float uz = vertices[b + 2] - vertices[p + 2];
                        float vx = vertices[c] - vertices[p];
                        float vy = vertices[c + 1] - vertices[p + 1];
                        float vz = vertices[c + 2] - vertices[p + 2];
                        // This is the cross product of edges p to b and p to c; for example, u =
                        // (1,0,0) and v = (0,1,0) give (0,0,1). A degenerate quad has zero length
                        // and keeps the previous normal.
                        float nx = uy * vz - uz * vy;
                        float ny = uz * vx - ux * vz;
                        float nz = ux * vy - uy * vx;
                        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                        if (len > 0f) {
                            GL11.glNormal3f(nx / len, ny / len, nz / len);
                        }
                    }
                    GL11.glTexCoord2f(vertices[p + 3], vertices[p + 4]);
                    GL11.glVertex3f(vertices[p], vertices[p + 1], vertices[p + 2]);
                }
                GL11.glEnd();
            }
        }
        GL11.glPopAttrib();
    }
}
