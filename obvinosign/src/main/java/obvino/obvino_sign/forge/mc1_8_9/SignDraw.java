package obvino.obvino_sign.forge.mc1_8_9;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

/**
 * GL drawing of sign images for the 1.8.9 distribution.
 *
 * <p>Looks up a {@link SignImage} from a sign's joined lines through
 * {@link MarumaSign#sign}, and draws its batches after aligning the face to
 * the block rotation. All model work is delegated to core.</p>
 */
final class SignDraw {

    private SignDraw() {
    }

    /** Looks up the image for this sign's text. */
    static SignImage find(TileEntitySign sign) {
        // The key is the four lines joined without separators, as Mc.signText builds it.
        return MarumaSign.sign(Mc.signText(sign));
    }

    /** Wall sign yaw from its facing. */
    private static float wallYaw(int meta) {
        // Metadata 2 gives 180, 4 gives 90 and 5 gives 270. Metadata 3 and any other value give 0.
        switch (meta) {
            case 2: return 180f;
            case 4: return 90f;
            case 5: return 270f;
            default: return 0f;
        }
    }

    /**
     * Translates to the sign position, aligns the face to the rotation, and
     * draws.
     */
    static void draw(SignImage image, TileEntitySign sign,
                     double offsetX, double offsetY, double offsetZ) {
        boolean wall = Mc.isWallSign(sign);
        int meta = sign.func_145832_p();
        // Wall signs face by metadata; standing signs turn in 22.5 degree steps.
        float yaw = wall ? wallYaw(meta) : meta * 22.5f;
        // Standing metadata 4 gives a yaw of 90, and 0 to 15 covers 0 to 337.5. The last argument
        // is the offset length: offsets (3, 4, 0) give 5.
        SignImage.Batch[] batches = image.batches(yaw, wall,
                Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ));

        // The translation is undone at the pop. Batch vertices are taken relative to the sign's
        // offset.
        GL11.glPushMatrix();
        GL11.glTranslated(offsetX, offsetY, offsetZ);
        drawBatches(batches);
        GL11.glPopMatrix();

        // Report the image as drawn to core.
        MarumaSign.drawn(image);
    }

    /**
     * Submits batches whose vertices are already positioned.
     *
     * <p>Callers own the transform stack and the view: translate or
     * transform to the target space before calling.</p>
     */
    static void drawBatches(SignImage.Batch[] batches) {
        // Every state set below, including the per-batch settings for colored batches, is restored
        // at the pop.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Neutral color and an up normal apply to batches that set none.
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glNormal3f(0f, 1f, 0f);

        for (SignImage.Batch batch : batches) {
            // batch.texture must be a PlatformImpl.Texture from createTexture, or the cast throws.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(
                    ((PlatformImpl.Texture) batch.texture).location);

            if (batch.colors != null) {
                // Colored batches go through vertex arrays with culling and
                // alpha test.
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
                // Blended batches leave the depth buffer untouched.
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
            } else {
                float[] v = batch.vertices;
                GL11.glBegin(GL11.GL_QUADS);
                for (int i = 0; i < batch.vertexCount; i++) {
                    int o = i * 5;
                    // Derive a planar normal once per quad.
                    if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                        int o2 = o + 5;
                        int o3 = o2 + 5;
                        float ux = v[o2] - v[o], uy = v[o2 + 1] - v[o + 1], uz = v[o2 + 2] - v[o + 2];
                        float vx = v[o3] - v[o], vy = v[o3 + 1] - v[o + 1], vz = v[o3 + 2] - v[o + 2];
                        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
                        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                        if (len > 0f) {
                            GL11.glNormal3f(nx / len, ny / len, nz / len);
                        }
                    }
                    GL11.glTexCoord2f(v[o + 3], v[o + 4]);
                    GL11.glVertex3f(v[o], v[o + 1], v[o + 2]);
                }
                GL11.glEnd();
            }
        }

        GL11.glPopAttrib();
    }
}
