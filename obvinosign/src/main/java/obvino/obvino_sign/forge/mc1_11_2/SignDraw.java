/*
 * Draws a sign's SignImage at camera-relative coordinates with raw GL11 calls. draw turns the
 * sign's metadata into a yaw and asks the image for batches for that yaw, the wall flag and the
 * camera distance. It then translates to the sign, hands the batches to drawBatches, and reports
 * the image as drawn. drawBatches saves GL state and binds each batch's texture. Colored batches
 * go to ModelArrays; plain ones are emitted as immediate-mode quads with per-face normals, and the
 * saved state is restored at the end.
 */
package obvino.obvino_sign.forge.mc1_11_2;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

final class SignDraw {

    private SignDraw() {
    }

    /** 看板の文字から描画に使う SignImage を解決する。 */
    static SignImage find(final TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    /**
     * Maps wall metadata to a yaw in degrees: 2 gives 180, 4 gives 90, 5 gives 270, and anything
     * else, including 3, gives 0.
     */
    private static float wallYaw(final int metadata) {
        switch (metadata) {
            case 2:
                return 180.0F;
            case 4:
                return 90.0F;
            case 5:
                return 270.0F;
            default:
                return 0.0F;
        }
    }

    /** 看板描画。x, y, z はカメラ相対の座標。 */
    static void draw(final SignImage image, final TileEntitySign sign,
                     final double x, final double y, final double z) {
        final boolean wall = Mc.isWallSign(sign);
        final int metadata = sign.func_145832_p();
        // Non-wall signs turn in steps of 22.5 degrees, so metadata 4 gives 90 and metadata 15
        // gives 337.5.
        final float yaw = wall ? wallYaw(metadata) : metadata * 22.5F;

        // The last argument is the straight-line camera distance; for example, (3, 0, 4) gives 5.
        final SignImage.Batch[] batches = image.batches(
                yaw, wall, Math.sqrt(x * x + y * y + z * z));

        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        drawBatches(batches);
        GL11.glPopMatrix();

        MarumaSign.drawn(image);
    }

    /** SignImage のバッチを描画する。 */
    static void drawBatches(final SignImage.Batch[] batches) {
        // Pushing these groups lets the single glPopAttrib at the end undo every change below,
        // including those made inside the loop.
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_LIGHTING_BIT | GL11.GL_CURRENT_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        // Default normal, in effect until a quad yields a usable computed normal.
        GL11.glNormal3f(0.0F, 1.0F, 0.0F);

        for (final SignImage.Batch batch : batches) {
            Minecraft.func_71410_x().func_110434_K()
                    .func_110577_a(((PlatformImpl.Texture) batch.texture).location);

            // Colored batches are drawn through ModelArrays with an alpha cutoff of 0.1. The cull,
            // alpha-test and depth-mask settings set here stay on for any later batches in the
            // same call.
            if (batch.colors != null) {
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
                // 半透明バッチはデプスに書き込まない。
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
                continue;
            }

            // Plain meshes hold five floats per vertex (x, y, z, u, v), and each group of four
            // vertices forms one quad.
            final float[] mesh = batch.vertices;
            GL11.glBegin(GL11.GL_QUADS);
            for (int i = 0; i < batch.vertexCount; i++) {
                final int o = i * 5;
                // 各四角形の先頭頂点で面の法線を求める。
                if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                    final int b = o + 5;
                    final int c = b + 5;
                    final float ux = mesh[b] - mesh[o];
                    final float uy = mesh[b + 1] - mesh[o + 1];
                    final float uz = mesh[b + 2] - mesh[o + 2];
                    final float vx = mesh[c] - mesh[o];
                    final float vy = mesh[c + 1] - mesh[o + 1];
                    final float vz = mesh[c + 2] - mesh[o + 2];
                    // Cross product of the two edges; for example, u = (1,0,0) and v = (0,1,0)
                    // give (0,0,1).
                    float nx = uy * vz - uz * vy;
                    float ny = uz * vx - ux * vz;
                    float nz = ux * vy - uy * vx;
                    final float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                    // A zero-length result from a degenerate quad leaves the previous normal in
                    // effect instead of dividing by zero.
                    if (len > 0.0F) {
                        nx /= len;
                        ny /= len;
                        nz /= len;
                        GL11.glNormal3f(nx, ny, nz);
                    }
                }
                GL11.glTexCoord2f(mesh[o + 3], mesh[o + 4]);
                GL11.glVertex3f(mesh[o], mesh[o + 1], mesh[o + 2]);
            }
            GL11.glEnd();
        }

        GL11.glPopAttrib();
    }
}
