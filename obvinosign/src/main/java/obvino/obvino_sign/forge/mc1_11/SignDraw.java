/*
 * Draws a placed sign's image. find turns the sign's joined four lines into a core SignImage. draw
 * works out the yaw from the block metadata and asks the image for batches at that yaw and
 * distance. It then draws them translated to the given offset and reports the drawing to the core.
 * drawBatches wraps all batches in a GL attribute push and pop. It draws colored batches through
 * ModelArrays and the others in immediate mode.
 */
package obvino.obvino_sign.forge.mc1_11;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

/** ワールドに置かれた看板の画像を描く. */
final class SignDraw {
    private SignDraw() {
    }

    /** 看板の文面に対応する画像を探す. */
    static SignImage find(TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    /**
     * Wall sign metadata 2, 4 and 5 map to 180, 90 and 270 degrees; every other value, 3 included,
     * gives 0.
     */
    private static float wallYaw(int meta) {
        switch (meta) {
            case 2:
                return 180f;
            case 4:
                return 90f;
            case 5:
                return 270f;
            default:
                return 0f;
        }
    }

    /** 看板の向きに合わせたバッチを看板の位置に描く. */
    static void draw(SignImage image, TileEntitySign sign,
                     double x, double y, double z) {
        boolean wall = Mc.isWallSign(sign);
        int meta = sign.func_145832_p();
        // Standing signs use 16 rotation steps of 22.5 degrees each, so metadata 4 gives 90
        // degrees.
        float yaw = wall ? wallYaw(meta) : meta * 22.5f;
        SignImage.Batch[] batches =
                image.batches(yaw, wall, Math.sqrt(x * x + y * y + z * z));

        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        drawBatches(batches);
        GL11.glPopMatrix();
        // The core is told about the image only after the matrix is restored.
        MarumaSign.drawn(image);
    }

    /**
     * バッチを描く. 色付きのバッチは頂点配列 (ModelArrays) でまとめて描き、
     * それ以外は immediate モードで四角形ごとに法線を付けて描く.
     */
    static void drawBatches(SignImage.Batch[] batches) {
        // The pushed groups cover lighting, enable flags, depth mask, blend function and current
        // color and normal, so the per-batch changes below end at glPopAttrib. Once a colored
        // batch has enabled face culling and alpha testing, they stay on for later batches in the
        // same call.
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
            // Every batch binds its own texture, and batch.texture must be a handle made by
            // PlatformImpl.createTexture.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(
                    ((PlatformImpl.Texture) batch.texture).location);
            if (batch.colors != null) {
                // 色付きバッチは面カリングと alpha テストを使う
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
                // 半透明のバッチは depth を書き込まない
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
                continue;
            }
            float[] mesh = batch.vertices;

            GL11.glBegin(GL11.GL_QUADS);
            for (int i = 0; i < batch.vertexCount; i++) {
                int o = i * 5;
                // At the first vertex of each quad that has at least three vertices left, a normal
                // is taken from the cross product of the first three vertices. A zero-length
                // result keeps the previous normal, starting from the (0,1,0) set above.
                if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                    int b = o + 5, c = b + 5;
                    float ux = mesh[b] - mesh[o], uy = mesh[b + 1] - mesh[o + 1], uz = mesh[b + 2] - mesh[o + 2];
                    float vx = mesh[c] - mesh[o], vy = mesh[c + 1] - mesh[o + 1], vz = mesh[c + 2] - mesh[o + 2];
                    float nx = uy * vz - uz * vy;
                    float ny = uz * vx - ux * vz;
                    float nz = ux * vy - uy * vx;
                    float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                    if (len > 0) GL11.glNormal3f(nx / len, ny / len, nz / len);
                }
                // The texture coordinate is set before glVertex3f, because each vertex takes the
                // current texture coordinate.
                GL11.glTexCoord2f(mesh[o + 3], mesh[o + 4]);
                GL11.glVertex3f(mesh[o], mesh[o + 1], mesh[o + 2]);
            }
            GL11.glEnd();
        }
        GL11.glPopAttrib();
    }
}
