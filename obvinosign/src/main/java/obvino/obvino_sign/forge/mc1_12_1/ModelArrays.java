/*
 * Gives each SignImage.Batch its own set of direct buffers, held in a WeakHashMap keyed by the
 * batch. On draw, the buffers are refilled only when the batch's revision differs from the one
 * last copied. A refill copies the vertices as they are, repacks the colours from ARGB ints into
 * RGBA bytes and computes the per-quad normals. The batch is then drawn as quads from client-side
 * arrays, with client array state saved and restored around the draw.
 */
package obvino.obvino_sign.forge.mc1_12_1;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.WeakHashMap;

import obvino.obvino_sign.core.sign.SignImage;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GLContext;

/** Draws sign image batches with client-side vertex arrays, caching the buffers per batch. */
final class ModelArrays {

    /** Position (3) and texture coordinates (2) per vertex. */
    private static final int FLOATS_PER_VERTEX = 5;

    /**
     * Five floats of four bytes each; this is the stride between vertices in the interleaved
     * array, used for both the position and texture pointers.
     */
    private static final int BYTES_PER_VERTEX = 20;

    /** Direct buffers holding a batch's vertices, normals and colors. */
    private static final class Buffers {
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        /**
         * Starts at -1, so new buffers are filled on their first draw unless the batch's revision
         * is itself -1.
         */
        int revision = -1;

        Buffers(int vertexCount) {
            vertices = BufferUtils.createFloatBuffer(vertexCount * FLOATS_PER_VERTEX);
            normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    private static final Map<SignImage.Batch, Buffers> BUFFERS = new WeakHashMap<>();

    private ModelArrays() {}

    static void draw(SignImage.Batch batch) {
        // Buffers are sized from vertexCount when created and never resized, so a batch's
        // vertexCount must stay the same across revisions.
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }
        if (buffers.revision != batch.revision) {
            buffers.vertices.clear();
            buffers.vertices.put(
                    batch.vertices, 0, batch.vertexCount * FLOATS_PER_VERTEX);
            buffers.colors.clear();
            int[] colors = batch.colors;
            // ARGB to RGBA bytes.
            for (int i = 0; i < batch.vertexCount; i++) {
                int color = colors[i];
                buffers
                        .colors
                        .put((byte) (color >> 16))
                        .put((byte) (color >> 8))
                        .put((byte) color)
                        .put((byte) (color >>> 24));
            }
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        int stride = BYTES_PER_VERTEX;
        // glPopClientAttrib at the end restores this saved state, so the four enabled arrays and
        // their pointers do not carry over into later drawing.
        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        // Unbind any VBO so the pointers read client memory.
        if (GLContext.getCapabilities().OpenGL15) {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        if (GLContext.getCapabilities().OpenGL13) {
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        }
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        buffers.vertices.position(0);
        GL11.glVertexPointer(3, stride, buffers.vertices);
        // Position 3 makes the texture pointer start at the first vertex's u, with the same
        // 20-byte stride as the positions.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, stride, buffers.vertices);
        buffers.colors.position(0);
        // Colours are packed tightly at four bytes per vertex, hence stride 0; true marks them as
        // unsigned, so 0 to 255 maps to 0 to 1.
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        GL11.glPopClientAttrib();
    }

    /** One face normal per quad, from its first three vertices, repeated for all four. */
    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        float[] mesh = batch.vertices;
        normals.clear();
        final int stride = FLOATS_PER_VERTEX;
        // Only whole quads get normals; if vertexCount is not a multiple of four, the last one to
        // three vertices get none.
        for (int i = 0; i + 3 < batch.vertexCount; i += 4) {
            int a = i * stride;
            int b = a + stride;
            int c = b + stride;
            float ux = mesh[b] - mesh[a];
            float uy = mesh[b + 1] - mesh[a + 1];
            float uz = mesh[b + 2] - mesh[a + 2];
            float vx = mesh[c] - mesh[a];
            float vy = mesh[c + 1] - mesh[a + 1];
            float vz = mesh[c + 2] - mesh[a + 2];
            // This is the cross product of edges a→b and a→c; for example, a=(0,0,0), b=(1,0,0)
            // and c=(0,1,0) give (0,0,1).
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length > 0f) {
                nx /= length;
                ny /= length;
                nz /= length;
            } else {
                // A degenerate quad has all three components at 0 here, so setting ny gives the
                // normal (0, 1, 0).
                ny = 1f;
            }
            for (int k = 0; k < 4; k++) {
                normals.put(nx).put(ny).put(nz);
            }
        }
        normals.flip();
    }
}
