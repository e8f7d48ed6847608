/*
 * Draws a sign's stored image in the world. find looks up the image by the sign's joined text, and
 * draw turns the block metadata into a yaw, asks the image for batches at that yaw and distance,
 * renders them at the given offset and then tells the core the image was drawn. drawBatches saves
 * GL state, sends batches with per-vertex colors to ModelArrays, draws the rest as immediate-mode
 * quads with one flat normal each, and then restores the state.
 */
package obvino.obvino_sign.forge.mc1_12;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

/** World-sign rendering. */
final class SignDraw {
    private SignDraw() {
    }

    static SignImage find(final TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    /**
     * Metadata 2, 4 and 5 map to 180, 90 and 270 degrees; any other value, including 3, gives 0.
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

    static void draw(final SignImage image, final TileEntitySign sign,
                     final double x, final double y, final double z) {
        final boolean wall = Mc.isWallSign(sign);
        final int metadata = sign.func_145832_p();
        // Standing signs turn 22.5 degrees per metadata step, so metadata 4 gives 90.
        final float yaw = wall ? wallYaw(metadata) : metadata * 22.5F;
        // The distance is the length of the x, y, z offset: (3, 4, 0) gives 5.
        final SignImage.Batch[] batches = image.batches(yaw, wall, Math.sqrt(x * x + y * y + z * z));

        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        drawBatches(batches);
        GL11.glPopMatrix();
        // Reported only after the matrix has been restored.
        MarumaSign.drawn(image);
    }

    // ---- rendering core: colored batches via vertex arrays, the rest in GL11 immediate mode

    static void drawBatches(final SignImage.Batch[] batches) {
        // Saves every state group this method changes, so Minecraft's rendering continues
        // unchanged after glPopAttrib.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_LIGHTING_BIT | GL11.GL_CURRENT_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1, 1, 1, 1);
        // Default normal, kept by immediate batches until a quad with a non-zero cross product
        // sets one.
        GL11.glNormal3f(0, 1, 0);
        for (final SignImage.Batch batch : batches) {
            // batch.texture must be a PlatformImpl.Texture from createTexture, or this cast fails.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(((PlatformImpl.Texture) batch.texture).location);
            if (batch.colors != null) {
                // Culling, alpha test and depth mask set here stay in effect for later batches in
                // the same call until glPopAttrib.
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
                // Blended batches keep the depth test but do not write depth.
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
                continue;
            }
            final float[] v = batch.vertices;
            GL11.glBegin(GL11.GL_QUADS);
            for (int i = 0; i < batch.vertexCount; i++) {
                final int o = i * 5;
                // At each quad start (i = 0, 4, 8 and so on) with at least three vertices left, a
                // normal is computed; a degenerate quad keeps the previous normal.
                if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                    // flat shading: one normal per quad from its first three vertices
                    final float ux = v[o + 5] - v[o], uy = v[o + 6] - v[o + 1], uz = v[o + 7] - v[o + 2];
                    final float vx = v[o + 10] - v[o], vy = v[o + 11] - v[o + 1], vz = v[o + 12] - v[o + 2];
                    final float nx = uy * vz - uz * vy;
                    final float ny = uz * vx - ux * vz;
                    final float nz = ux * vy - uy * vx;
                    final float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                    if (length > 0) {
                        GL11.glNormal3f(nx / length, ny / length, nz / length);
                    }
                }
                GL11.glTexCoord2f(v[o + 3], v[o + 4]);
                GL11.glVertex3f(v[o], v[o + 1], v[o + 2]);
            }
            GL11.glEnd();
        }
        GL11.glPopAttrib();
    }

}
