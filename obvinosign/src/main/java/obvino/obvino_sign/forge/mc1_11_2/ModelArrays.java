/*
 * Draws SignImage batches as quads through OpenGL client-side vertex arrays. Each batch gets a
 * Buffers entry in a weak map keyed by the batch. That entry holds direct buffers of interleaved
 * position and texture coordinates, RGBA colours, and one normal per quad. The buffers are
 * refilled only when the batch's revision differs from the one last copied, so an unchanged batch
 * is drawn without rebuilding them. An entry goes away once its batch is no longer referenced
 * elsewhere.
 */
package obvino.obvino_sign.forge.mc1_11_2;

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

final class ModelArrays {

    /**
     * Five floats per vertex (x, y, z, then u, v) at four bytes each; this is the stride for both
     * pointers into the vertex buffer.
     */
    private static final int BYTES_PER_VERTEX = 20;

    private static final class Buffers {
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        /**
         * Starts at -1 so the first draw fills the buffers, unless the batch's revision is also
         * -1.
         */
        int revision = -1;

        Buffers(int vertexCount) {
            // Sized from the vertex count seen when the entry is created; later refills copy
            // vertexCount values into these same buffers.
            vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    private static final Map<SignImage.Batch, Buffers> BUFFERS = new WeakHashMap<SignImage.Batch, Buffers>();

    private ModelArrays() {
    }

    static void draw(SignImage.Batch batch) {
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }
        if (buffers.revision != batch.revision) {
            buffers.vertices.clear();
            buffers.vertices.put(batch.vertices, 0, batch.vertexCount * 5);
            buffers.colors.clear();
            int[] src = batch.colors;
            for (int i = 0; i < batch.vertexCount; i++) {
                int c = src[i];
                // Reorders packed ARGB into R, G, B, A bytes: 0x80FF0000 becomes FF, 00, 00, 80.
                buffers.colors.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
            }
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        // Draws the batch from client-side vertex arrays.
        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        if (GLContext.getCapabilities().OpenGL15) {
            // Client-side pointers need no array buffer bound.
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
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        // The colours are unsigned bytes normalized to 0..1, and a stride of 0 means they are
        // tightly packed.
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        GL11.glPopClientAttrib();
    }

    /** One face normal per quad, repeated for its four vertices; degenerate
     *  quads point straight up. */
    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        float[] v = batch.vertices;
        normals.clear();
        // Vertices past the last full group of four get no normal.
        for (int quad = 0; quad + 3 < batch.vertexCount; quad += 4) {
            int base = quad * 5;
            float ax = v[base + 5] - v[base];
            float ay = v[base + 6] - v[base + 1];
            float az = v[base + 7] - v[base + 2];
            float bx = v[base + 10] - v[base];
            float by = v[base + 11] - v[base + 1];
            float bz = v[base + 12] - v[base + 2];
            // This is the cross product of the edges v0→v1 and v0→v2: v0 (0,0,0), v1 (1,0,0) and
            // v2 (1,1,0) give (0,0,1).
            float nx = ay * bz - az * by;
            float ny = az * bx - ax * bz;
            float nz = ax * by - ay * bx;
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length > 0f) {
                nx /= length;
                ny /= length;
                nz /= length;
            } else {
                ny = 1f;
            }
            for (int i = 0; i < 4; i++) {
                normals.put(nx).put(ny).put(nz);
            }
        }
        normals.flip();
    }
}
