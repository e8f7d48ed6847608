/*
 * Draws a sign's SignImage. find maps the sign's text to an image through MarumaSign, with null
 * meaning no image. draw turns the sign's metadata into a yaw, asks the image for batches for that
 * yaw and camera distance, and passes them to drawBatches. drawBatches issues them under GL state
 * that it saves first and restores afterwards. Each draw then reports the image through
 * MarumaSign.drawn.
 */
package obvino.obvino_sign.forge.mc1_7_10;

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
     * 壁掛け看板の metadata (2 = 北、3 = 南、4 = 西、5 = 東) から yaw を返す。
     * 立て看板は metadata * 22.5 の 16 方向。
     */
    private static float wallYaw(int metadata) {
        // Any value other than 2, 4 or 5, including 3, gives 0; for example, metadata 4 gives 90.
        switch (metadata) {
            case 2:
                return 180.0f;
            case 4:
                return 90.0f;
            case 5:
                return 270.0f;
            default:
                return 0.0f;
        }
    }

    static void draw(SignImage image, TileEntitySign sign, double x, double y, double z) {
        boolean wall = Mc.isWallSign(sign);
        int metadata = sign.func_145832_p();
        // For a standing sign, metadata 6 gives 6 * 22.5 = 135 degrees.
        float yaw = wall ? wallYaw(metadata) : metadata * 22.5f;
        // x, y and z are relative to the camera, so this is the camera distance; for example, (3,
        // 0, 4) gives 5.
        double distance = Math.sqrt(x * x + y * y + z * z);
        SignImage.Batch[] batches = image.batches(yaw, wall, distance);

        // The push and pop keep the translation out of later rendering.
        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        drawBatches(batches);
        GL11.glPopMatrix();
        MarumaSign.drawn(image);
    }

    static void drawBatches(SignImage.Batch[] batches) {
        // The pushed bits cover every enable flag, depth mask, blend, alpha function, colour and
        // normal set below, so the final pop restores the caller's values. The bound texture is
        // not restored.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        // This upward normal stays in effect until a quad computes its own.
        GL11.glNormal3f(0.0f, 1.0f, 0.0f);
        for (SignImage.Batch batch : batches) {
            Minecraft.func_71410_x().func_110434_K().func_110577_a(
                    ((PlatformImpl.Texture) batch.texture).location);
            // Batches with colours go to ModelArrays. The cull face and alpha test enabled here
            // stay on for any later batch in this call.
            if (batch.colors != null) {
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
                // Blended batches do not write depth, so surfaces behind them still draw.
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
                continue;
            }
            // Each vertex takes 5 floats (x, y, z, u, v), and each run of 4 vertices is one quad.
            float[] mesh = batch.vertices;
            GL11.glBegin(GL11.GL_QUADS);
            for (int i = 0; i < batch.vertexCount; i++) {
                int o = i * 5;
                // At a quad's first vertex, once vertices i+1 and i+2 exist, the normal is (v1 -
                // v0) x (v2 - v0); for example, edges (1,0,0) and (0,1,0) give (0,0,1).
                if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                    // 各 quad の先頭 3 頂点から面法線を求める
                    float ux = mesh[o + 5] - mesh[o];
                    float uy = mesh[o + 6] - mesh[o + 1];
                    float uz = mesh[o + 7] - mesh[o + 2];
                    float vx = mesh[o + 10] - mesh[o];
                    float vy = mesh[o + 11] - mesh[o + 1];
                    float vz = mesh[o + 12] - mesh[o + 2];
                    float nx = uy * vz - uz * vy;
                    float ny = uz * vx - ux * vz;
                    float nz = ux * vy - uy * vx;
                    float l = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                    // A degenerate quad with a zero-length normal keeps the previous normal
                    // instead of dividing by zero.
                    if (l > 0f) GL11.glNormal3f(nx / l, ny / l, nz / l);
                }
                GL11.glTexCoord2f(mesh[o + 3], mesh[o + 4]);
                GL11.glVertex3f(mesh[o], mesh[o + 1], mesh[o + 2]);
            }
            GL11.glEnd();
        }
        GL11.glPopAttrib();
    }
}
