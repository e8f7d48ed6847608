package obvino.obvino_sign.forge.mc1_8;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntitySign;

import org.lwjgl.opengl.GL11;

/** Draws a sign's image with the fixed-function GL pipeline. */
final class SignDraw {

    private SignDraw() {
    }

    static SignImage find(TileEntitySign sign) {
        return MarumaSign.sign(Mc.signText(sign));
    }

    private static float wallYaw(int metadata) {
        switch (metadata) {
            // Wall-sign metadata 3 and any unlisted value fall through to 0.
            case 2:
                return 180.0F;
            case 4:
                return 90.0F;
            case 5:
                return 270.0F;
            default:
                return 0;
        }
    }

    /** Renders one sign's batches and reports the sign drawn for this frame. */
    static void draw(SignImage image, TileEntitySign sign, double x, double y, double z) {
        boolean wall = Mc.isWallSign(sign);
        int metadata = sign.func_145832_p(); // TileEntity.getBlockMetadata
        // A standing sign turns in 16 steps of 22.5°. For example, metadata 8 gives 180°.
        float yaw = wall ? wallYaw(metadata) : metadata * 22.5F;

        // The distance of (x, y, z) from the origin. For example, (3, 4, 0) gives 5.
        double dist = Math.sqrt(x * x + y * y + z * z);
        SignImage.Batch[] batches = image.batches(yaw, wall, dist);

        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);

        drawBatches(batches);

        GL11.glPopMatrix();
        // Reported after the matrix is popped, and only once the draw has completed.
        MarumaSign.drawn(image);
    }

    /**
     * Draws the batches: with vertex arrays when a batch has per-vertex colors,
     * in immediate mode otherwise.
     */
    static void drawBatches(SignImage.Batch[] batches) {
        // Scope the changed state back to the caller.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        // Depth writes start on. Only the colored branch below may turn them off.
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        GL11.glColor4f(1, 1, 1, 1); // reset the color left by earlier draws

        // Default normal for quads that do not get one of their own.
        GL11.glNormal3f(0, 1, 0);

        for (SignImage.Batch batch : batches) {
            // batch.texture must be a PlatformImpl.Texture returned by createTexture, or the cast
            // throws.
            Minecraft.func_71410_x().func_110434_K()
                    .func_110577_a(((PlatformImpl.Texture) batch.texture).location);
            // A batch without colors falls back to immediate mode with the current white color.
            if (batch.colors != null) {
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
                // Blended batches do not write depth.
                GL11.glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
            } else {
                drawBatchImmediate(batch);
            }
        }

        GL11.glPopAttrib();
    }

    /** Immediate-mode drawing of one quad stream, with one face normal per quad. */
    private static void drawBatchImmediate(SignImage.Batch batch) {
        float[] mesh = batch.vertices;

        GL11.glBegin(GL11.GL_QUADS);
        for (int i = 0; i < batch.vertexCount; i++) {
            int off = i * 5;
            // A normal is set only at the start of a quad with at least three vertices remaining.
            if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                int b = off + 5;
                int c = b + 5;
                float ux = mesh[b] - mesh[off];
                float uy = mesh[b + 1] - mesh[off + 1];
                float uz = mesh[b + 2] - mesh[off + 2];
                float vx = mesh[c] - mesh[off];
                float vy = mesh[c + 1] - mesh[off + 1];
                float vz = mesh[c + 2] - mesh[off + 2];
                float nx = uy * vz - uz * vy;
                float ny = uz * vx - ux * vz;
                float nz = ux * vy - uy * vx;
                float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                // A degenerate quad keeps the previous normal: the previous quad's, or the default
                // (0,1,0).
                if (len > 0) {
                    GL11.glNormal3f(nx / len, ny / len, nz / len);
                }
            }
            GL11.glTexCoord2f(mesh[off + 3], mesh[off + 4]);
            GL11.glVertex3f(mesh[off], mesh[off + 1], mesh[off + 2]);
        }
        GL11.glEnd();
    }


}
