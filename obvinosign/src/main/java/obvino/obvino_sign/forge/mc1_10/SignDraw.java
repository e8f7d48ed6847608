/*
 * Renders a sign's image. find maps the sign's combined text to a SignImage through MarumaSign.
 * draw turns the sign's meta into a yaw, asks the image for batches, translates to the sign
 * position and reports the draw back to MarumaSign. drawBatches issues each batch with its
 * texture, using ModelArrays for colored batches and immediate mode for the rest.
 */
package obvino.obvino_sign.forge.mc1_10;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

/**
 * 看板の表示。
 */
final class SignDraw {

    private SignDraw() {
    }

    /** 看板の文字から画像を探す */
    static SignImage find(TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    /** 壁掛け看板の向きをメタから算出 */
    private static float wallYaw(int meta) {
        // Meta 2 faces 180, 4 faces 90 and 5 faces 270; every other value, including 3, gives 0.
        switch (meta) {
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

    /** 看板1個ぶんの描画 */
    static void draw(SignImage image, TileEntitySign sign, double x, double y, double z) {
        boolean wall = Mc.isWallSign(sign);
        int meta = sign.func_145832_p();
        // Standing signs turn 22.5 degrees per meta step, so meta 4 gives 90 and 16 steps cover a
        // full turn.
        float yaw = wall ? wallYaw(meta) : meta * 22.5f;
        // The last argument is the length of the offset, so (3, 0, 4) gives 5.
        SignImage.Batch[] batches = image.batches(yaw, wall, Math.sqrt(x * x + y * y + z * z));
        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        drawBatches(batches);
        GL11.glPopMatrix();
        MarumaSign.drawn(image);
    }

    /**
     * 原点=看板ブロック角。
     */
    static void drawBatches(SignImage.Batch[] batches) {
        // Every state change below is undone by the glPopAttrib at the end.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        // 深度テストと深度書き込みを有効に戻す
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GL11.glNormal3f(0.0f, 1.0f, 0.0f);
        for (SignImage.Batch batch : batches) {
            // batch.texture must be a PlatformImpl.Texture handle.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(((PlatformImpl.Texture) batch.texture).location);
            if (batch.colors != null) {
                // 頂点ごとの色を持つ面: 頂点配列で描く
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
                // Blended batches do not write depth.
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
            } else {
                float[] t = batch.vertices;
                GL11.glBegin(GL11.GL_QUADS);
                for (int a = 0; a < batch.vertexCount; a++) {
                    int b = a * 5;
                    // At the start of each quad that has at least three vertices, the face normal
                    // is recomputed; a degenerate face keeps the previous normal, which starts as
                    // (0, 1, 0).
                    if ((a & 3) == 0 && a + 2 < batch.vertexCount) {
                        int c = b + 5;
                        int d = c + 5;
                        final float ux = t[c] - t[b];
                        final float uy = t[c + 1] - t[b + 1];
                        final float uz = t[c + 2] - t[b + 2];
                        final float vx = t[d] - t[b];
                        final float vy = t[d + 1] - t[b + 1];
                        final float vz = t[d + 2] - t[b + 2];
                        float x = uy * vz - uz * vy;
                        float y = uz * vx - ux * vz;
                        float z = ux * vy - uy * vx;
                        final float norm = (float) Math.sqrt(x * x + y * y + z * z);
                        if (norm > 0.0f) {
                            GL11.glNormal3f(x / norm, y / norm, z / norm);
                        }
                    }
                    // The texture coordinate is set before glVertex3f, which emits the vertex with
                    // the current attributes.
                    GL11.glTexCoord2f(t[b + 3], t[b + 4]);
                    GL11.glVertex3f(t[b], t[b + 1], t[b + 2]);
                }
                GL11.glEnd();
            }
        }
        GL11.glPopAttrib();
    }
}
