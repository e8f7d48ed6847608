/*
 * Draws a sign's image with fixed-function GL, both in the world and for items. find turns a
 * sign's text into a SignImage, or null. draw derives a yaw from the block metadata, asks the
 * image for batches at the viewer's distance, and draws them translated to the sign's offset. It
 * then reports the image to MarumaSign.drawn. drawBatches saves GL state before all batches and
 * restores it after them, so the caller's state is unchanged afterward.
 */
package obvino.obvino_sign.forge.mc1_9;

import static org.lwjgl.opengl.GL11.*;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

final class SignDraw {
    private SignDraw() {}

    static SignImage find(TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    /**
     * Maps wall-sign metadata to a yaw in degrees; every value other than 2, 4 and 5, including 3,
     * gives 0.
     */
    private static float wallYaw(int metadata) {
        switch (metadata) {
            case 2: return 180f;
            case 4: return 90f;
            case 5: return 270f;
            default: return 0f;
        }
    }

    static void draw(SignImage image, TileEntitySign sign, double x, double y, double z) {
        boolean wall = Mc.isWallSign(sign);
        int metadata = sign.func_145832_p();
        // For standing signs each metadata step is 22.5 degrees, so metadata 4 gives 90.
        float yaw = wall ? wallYaw(metadata) : metadata * 22.5f;
        // Straight-line distance of the offset: x=3, y=0, z=4 gives 5, which is passed to batches.
        SignImage.Batch[] batches = image.batches(yaw, wall, Math.sqrt(x * x + y * y + z * z));
        glPushMatrix();
        glTranslated(x, y, z);
        drawBatches(batches);
        glPopMatrix();
        MarumaSign.drawn(image);
    }

    static void drawBatches(SignImage.Batch[] batches) {
        // Everything changed below, including the per-batch depth mask, cull face and alpha test,
        // is undone by the matching glPopAttrib.
        glPushAttrib(GL_COLOR_BUFFER_BIT | GL_ENABLE_BIT | GL_DEPTH_BUFFER_BIT | GL_LIGHTING_BIT | GL_CURRENT_BIT);
        glDisable(GL_LIGHTING);
        glEnable(GL_TEXTURE_2D);
        glEnable(GL_DEPTH_TEST);
        glDepthMask(true);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glColor4f(1f, 1f, 1f, 1f);
        glNormal3f(0f, 1f, 0f);
        for (SignImage.Batch batch : batches) {
            Minecraft.func_71410_x().func_110434_K().func_110577_a(((PlatformImpl.Texture) batch.texture).location);
            if (batch.colors != null) {
                // These settings are not reset between batches, so a later plain batch inherits
                // cull face, alpha test and depth mask from an earlier colored one.
                glEnable(GL_CULL_FACE);
                glEnable(GL_ALPHA_TEST);
                glAlphaFunc(GL_GREATER, 0.1f);
                // Blended batches do not write depth, so surfaces behind them still draw.
                glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
            } else {
                // Plain batches are drawn as immediate-mode quads from a flat array of five floats
                // per vertex.
                float[] mesh = batch.vertices;
                glBegin(GL_QUADS);
                for (int i = 0; i < batch.vertexCount; i++) {
                    // each vertex is x, y, z, u, v
                    int offset = i * 5;
                    // face normal from the first three vertices of each quad
                    if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                        // Runs only when three vertices remain to read. For example, with
                        // vertexCount 6 a normal is computed at i=0, but i=4 is skipped because
                        // 4+2 is not less than 6.
                        int next = offset + 5;
                        int third = next + 5;
                        float ux = mesh[next] - mesh[offset], uy = mesh[next + 1] - mesh[offset + 1], uz = mesh[next + 2] - mesh[offset + 2];
                        float vx = mesh[third] - mesh[offset], vy = mesh[third + 1] - mesh[offset + 1], vz = mesh[third + 2] - mesh[offset + 2];
                        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
                        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                        // A degenerate quad whose cross product has zero length keeps the previous
                        // normal, which starts as the up normal set before the loop.
                        if (length > 0f) {
                            glNormal3f(nx / length, ny / length, nz / length);
                        }
                    }
                    glTexCoord2f(mesh[offset + 3], mesh[offset + 4]);
                    glVertex3f(mesh[offset], mesh[offset + 1], mesh[offset + 2]);
                }
                glEnd();
            }
        }
        glPopAttrib();
    }
}
