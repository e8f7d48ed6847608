/*
 * Looks up the image for a sign's text through MarumaSign and draws the returned batches at the
 * sign's position relative to the camera. draw picks a yaw from the block metadata, asks the image
 * for batches for that yaw and distance, then reports the image through MarumaSign.drawn.
 * SignRenderItem reuses drawBatches for items.
 */
package obvino.obvino_sign.forge.mc1_10_2;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

/** Finds local sign images and draws their prebuilt batches. */
final class SignDraw {
    private SignDraw() {}

    static SignImage find(TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    private static float wallYaw(int metadata) {
        // Wall signs map metadata 2, 4 and 5 to 180, 90 and 270 degrees; any other value, 3
        // included, faces 0.
        switch (metadata) {
            case 2: return 180.0f;
            case 4: return 90.0f;
            case 5: return 270.0f;
            default: return 0.0f;
        }
    }

    static void draw(SignImage image, TileEntitySign sign, double x, double y, double z) {
        boolean wall = Mc.isWallSign(sign);
        int metadata = sign.func_145832_p();
        // Standing signs turn in sixteen steps of 22.5 degrees, so metadata 4 gives 90. The
        // distance argument is 5 for an offset of (3, 4, 0).
        float yaw = wall ? wallYaw(metadata) : metadata * (360.0f / 16.0f);
        SignImage.Batch[] batches = image.batches(yaw, wall, Math.sqrt(x * x + y * y + z * z));

        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        drawBatches(batches);
        GL11.glPopMatrix();
        MarumaSign.drawn(image);
    }

    /** Draws the batches with their textures; plain meshes get one normal per quad. */
    static void drawBatches(SignImage.Batch[] batches) {
        // The pushed attributes cover every state changed below, so glPopAttrib restores the
        // caller's lighting, blend, depth and color settings.
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_LIGHTING_BIT | GL11.GL_CURRENT_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GL11.glNormal3f(0.0f, 1.0f, 0.0f);
        for (SignImage.Batch batch : batches) {
            Minecraft.func_71410_x().func_110434_K().func_110577_a(((PlatformImpl.Texture) batch.texture).location);
            if (batch.colors != null) {
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
                // Blended batches do not write depth, so surfaces drawn later behind them are not
                // hidden.
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
                continue;
            }
            // Plain meshes hold five floats per vertex, x y z then u v, with four vertices per
            // quad.
            float[] mesh = batch.vertices;
            GL11.glBegin(GL11.GL_QUADS);
            for (int i = 0; i < batch.vertexCount; ++i) {
                int o = i * 5;
                // At the first vertex of each quad, the normal is the normalized cross product of
                // the edges to the next two vertices; for (0,0,0), (1,0,0), (1,1,0) it is (0,0,1).
                // A zero-length result keeps the previous normal, and the bounds check keeps the
                // next two vertices inside the mesh.
                if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                    int b = o + 5;
                    int c = b + 5;
                    float ux = mesh[b] - mesh[o];
                    float uy = mesh[b + 1] - mesh[o + 1];
                    float uz = mesh[b + 2] - mesh[o + 2];
                    float vx = mesh[c] - mesh[o];
                    float vy = mesh[c + 1] - mesh[o + 1];
                    float vz = mesh[c + 2] - mesh[o + 2];
                    float nx = uy * vz - uz * vy;
                    float ny = uz * vx - ux * vz;
                    float nz = ux * vy - uy * vx;
                    float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                    if (length > 0.0f) GL11.glNormal3f(nx / length, ny / length, nz / length);
                }
                GL11.glTexCoord2f(mesh[o + 3], mesh[o + 4]);
                GL11.glVertex3f(mesh[o], mesh[o + 1], mesh[o + 2]);
            }
            GL11.glEnd();
        }
        GL11.glPopAttrib();
    }
}
