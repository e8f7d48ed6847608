/*
 * Draws the picture for a placed sign. find looks the image up by the sign's joined text. draw
 * turns the block metadata into a yaw, gets batches for that yaw and the camera distance, renders
 * them at the sign's camera-relative position, and reports the draw back to the core. drawBatches
 * sets its own blending, depth and lighting inside a saved attribute block. Batches with colors go
 * through ModelArrays; the others are emitted quad by quad in immediate mode, each with a flat
 * normal.
 */
package obvino.obvino_sign.forge.mc1_9_4;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

/** Draws sign images for placed signs. */
final class SignDraw {
    private SignDraw() {
    }

    /** Lookup by the sign's current text. */
    static SignImage find(final TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    /** Yaw for a wall sign's facing metadata. */
    private static float wallYaw(final int metadata) {
        // Metadata 2 gives 180, 4 gives 90 and 5 gives 270; 3 and any other value give 0.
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

    /**
     * Draw a sign's image at the given camera-relative position: the standing
     * sign's 16 rotation steps for floor signs, the wall direction for wall
     * signs.
     */
    static void draw(final SignImage image, final TileEntitySign sign,
                     final double x, final double y, final double z) {
        float yaw;
        final boolean wall = Mc.isWallSign(sign);
        final int metadata = sign.func_145832_p();
        if (wall) {
            yaw = wallYaw(metadata);
        } else {
            // Standing signs turn in 16 steps of 22.5 degrees; for example, metadata 6 gives 135.
            yaw = metadata * (360.0f / 16.0f);
        }
        // Straight-line distance from the camera, since x, y and z are already relative to it.
        final double distance = Math.sqrt(x * x + y * y + z * z);
        final SignImage.Batch[] batches = image.batches(yaw, wall, distance);

        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        drawBatches(batches);
        GL11.glPopMatrix();
        MarumaSign.drawn(image);
    }

    /**
     * Emit one or more texture quads in the current world transform.
     *
     * @param batches texture batches produced by a sign image
     */
    static void drawBatches(final SignImage.Batch[] batches) {
        // Every state change below falls within these pushed groups, so glPopAttrib restores the
        // caller's lighting, depth, blending, alpha test, culling, color and normal.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // Defaults for the batches. In immediate mode, a quad with a zero-length normal keeps the
        // normal set before it, which starts as this upward one.
        GL11.glColor4f(1, 1, 1, 1);
        GL11.glNormal3f(0, 1, 0);

        for (final SignImage.Batch batch : batches) {
            // Binds each batch's texture by the location stored in its PlatformImpl.Texture
            // handle.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(((PlatformImpl.Texture) batch.texture).location);
            if (batch.colors != null) {
                // Colored batches: vertex arrays with culling and alpha test.
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                // Fragments with alpha of 0.10 or less are discarded.
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.10f);
                // Blended batches do not write depth, so they do not hide what is drawn behind
                // them later; opaque batches do write depth.
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
                // Culling and alpha test stay enabled for any later uncolored batch in this loop
                // until glPopAttrib.
                continue;
            }
            final float[] vertices = batch.vertices;
            GL11.glBegin(GL11.GL_QUADS);
            for (int index = 0; index < batch.vertexCount; ++index) {
                final int offset = index * 5;
                // Flat normal at the start of each quad.
                if ((index & 3) == 0 && index + 2 < batch.vertexCount) {
                    final int second = offset + 5;
                    final int third = second + 5;
                    final float uxx = vertices[second] - vertices[offset];
                    final float uxy = vertices[second + 1] - vertices[offset + 1];
                    final float uxz = vertices[second + 2] - vertices[offset + 2];
                    final float vxx = vertices[third] - vertices[offset];
                    final float vxy = vertices[third + 1] - vertices[offset + 1];
                    final float vxz = vertices[third + 2] - vertices[offset + 2];
                    float nxx = uxy * vxz - uxz * vxy;
                    float nxy = uxz * vxx - uxx * vxz;
                    float nxz = uxx * vxy - uxy * vxx;
                    final float length = (float) Math.sqrt(nxx * nxx + nxy * nxy + nxz * nxz);
                    if (length > 0) {
                        GL11.glNormal3f(nxx / length, nxy / length, nxz / length);
                    }
                }
                // The texture coordinate must come before glVertex3f, which emits the vertex with
                // the current attributes.
                GL11.glTexCoord2f(vertices[offset + 3], vertices[offset + 4]);
                GL11.glVertex3f(vertices[offset], vertices[offset + 1], vertices[offset + 2]);
            }
            GL11.glEnd();
        }
        GL11.glPopAttrib();
    }
}
