package obvino.obvino_sign.forge.mc1_12_2;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

/**
 * Draws the core's sign meshes: colored batches through vertex arrays, plain batches as
 * immediate-mode quads with one face normal per quad.
 */
final class SignDraw {

    private SignDraw() {}

    /** Finds the core's model of a placed sign. */
    static SignImage find(TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    /** Yaw of a wall sign from its facing metadata. */
    private static float wallYaw(int metadata) {
        // Facing metadata 2, 4 and 5 get their own yaw; 3 and any other value give 0.
        switch (metadata) {
            case 4: return 90f;
            case 5: return 270f;
            case 2: return 180f;
            default: return 0f;
        }
    }

    /**
     * Draws one sign at the given offset from the camera and reports it to the core.
     */
    static void draw(SignImage rawImage, TileEntitySign sign, double dx, double dy, double dz) {
        boolean isWallSign = Mc.isWallSign(sign);
        int metadata = sign.func_145832_p();
        // Standing signs have 16 rotations of 22.5 degrees; for example, metadata 4 gives 90
        // degrees.
        float yaw = isWallSign ? wallYaw(metadata) : metadata * 22.5f;
        double distanceSq = dx * dx + dy * dy + dz * dz;
        // The distance from the camera: offsets (3, 0, 4) give 5.
        SignImage.Batch[] batches = rawImage.batches(yaw, isWallSign, Math.sqrt(distanceSq));

        GL11.glPushMatrix();
        GL11.glTranslated(dx, dy, dz);
        drawBatches(batches);
        GL11.glPopMatrix();
        // The sign is reported to the core only after drawing.
        MarumaSign.drawn(rawImage);
    }

    static void drawBatches(SignImage.Batch[] batches) {
        // every state changed below is saved here and restored at the end
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_LIGHTING_BIT | GL11.GL_CURRENT_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        // The normal that plain quads start with until a quad sets its own.
        GL11.glNormal3f(0.0f, 1.0f, 0.0f);
        for (SignImage.Batch batch : batches) {
            // Every batch texture must be a PlatformImpl.Texture, or this cast throws.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(((PlatformImpl.Texture) batch.texture).location);
            if (batch.colors != null) {
                // colored batches: culled, alpha-tested, depth writes only when not blended
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
                // Blended batches do not write depth.
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
            } else {
                float[] v = batch.vertices;
                // one quad per four vertices, its face normal set at the first vertex
                GL11.glBegin(GL11.GL_QUADS);
                for (int i = 0; i < batch.vertexCount; i++) {
                    int o = i * 5;
                    // The normal needs three vertices. A zero-length normal leaves the previous
                    // one in effect.
                    if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                        float ux = v[o + 5] - v[o];
                        float uy = v[o + 6] - v[o + 1];
                        float uz = v[o + 7] - v[o + 2];
                        float vxv = v[o + 10] - v[o];
                        float vyv = v[o + 11] - v[o + 1];
                        float vzv = v[o + 12] - v[o + 2];
                        float nx = uy * vzv - uz * vyv;
                        float ny = uz * vxv - ux * vzv;
                        float nz = ux * vyv - uy * vxv;
                        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                        if (length > 0) GL11.glNormal3f(nx / length, ny / length, nz / length);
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
