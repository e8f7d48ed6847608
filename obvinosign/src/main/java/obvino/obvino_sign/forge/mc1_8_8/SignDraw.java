/*
 * Looks up a placed sign's image from its text and draws it at camera-relative coordinates. The
 * sign's facing is turned into a yaw, SignImage picks batches for that yaw, wall flag and
 * distance, and drawBatches issues immediate-mode GL for them. drawBatches is also used by
 * SignItems for items, and it restores the GL attributes it changes.
 */
package obvino.obvino_sign.forge.mc1_8_8;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

final class SignDraw {
    private SignDraw() {
    }

    /** 看板の文字列から描画する画像を引く。無ければnull。 */
    static SignImage find(TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    /**
     * Maps wall-sign metadata to a yaw in degrees: 2 gives 180, 4 gives 90, 5 gives 270, and any
     * other value, including 3, gives 0.
     */
    private static float wallYaw(int metadata) {
        switch (metadata) {
            case 2:
                return 180;
            case 4:
                return 90;
            case 5:
                return 270;
            default:
                return 0;
        }
    }

    static void draw(SignImage image, TileEntitySign sign, double x, double y, double z) {
        boolean wall = Mc.isWallSign(sign);
        int metadata = sign.func_145832_p();
        // Standing signs turn in steps of 22.5 degrees, so metadata 4 yields 90 and metadata 15
        // yields 337.5.
        float yaw = wall ? wallYaw(metadata) : metadata * 22.5f;
        // The distance is the length of the camera-relative offset; e.g. an offset of (3,0,4)
        // gives 5.
        SignImage.Batch[] batches = image.batches(yaw, wall,
                Math.sqrt(x * x + y * y + z * z));
        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        drawBatches(batches);
        GL11.glPopMatrix();
        MarumaSign.drawn(image);
    }

    /** バッチを描画する。色付きバッチはModelArraysへ渡し、それ以外は[x,y,z,u,v]の5要素ストライドの頂点を四角形として描く。 */
    static void drawBatches(SignImage.Batch[] batches) {
        // The pushed bits cover every state changed below, including the cull face, alpha test and
        // depth mask set for colored batches, so glPopAttrib at the end restores them all.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1, 1, 1, 1);
        GL11.glNormal3f(0, 1, 0);
        for (SignImage.Batch batch : batches) {
            // Every batch texture must be a PlatformImpl.Texture handle; it is bound before the
            // branch, so colored batches drawn by ModelArrays use it as well.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(((PlatformImpl.Texture) batch.texture).location);
            if (batch.colors != null) {
                // 色付きモデルは片面・アルファテストで描き、半透明なら深度を書き込まない
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
                // Depth writes stay on only for colored batches that are not blended.
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
                continue;
            }
            float[] mesh = batch.vertices;
            GL11.glBegin(GL11.GL_QUADS);
            for (int i = 0; i < batch.vertexCount; i++) {
                int offset = i * 5;
                // 四角形ごとに先頭3頂点から法線を求める
                if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                    int p1 = offset + 5, p2 = offset + 10;
                    float ax = mesh[p1] - mesh[offset], ay = mesh[p1 + 1] - mesh[offset + 1], az = mesh[p1 + 2] - mesh[offset + 2];
                    float bx = mesh[p2] - mesh[offset], by = mesh[p2 + 1] - mesh[offset + 1], bz = mesh[p2 + 2] - mesh[offset + 2];
                    // Cross product of the edges v0→v1 and v0→v2. A degenerate quad with zero
                    // length keeps the previous normal, which starts as (0,1,0).
                    float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
                    float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                    if (length > 0)
                        GL11.glNormal3f(nx / length, ny / length, nz / length);
                }
                GL11.glTexCoord2f(mesh[offset + 3], mesh[offset + 4]);
                GL11.glVertex3f(mesh[offset], mesh[offset + 1], mesh[offset + 2]);
            }
            GL11.glEnd();
        }
        GL11.glPopAttrib();
    }
}
