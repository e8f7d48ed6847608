/*
 * Each draw looks up or creates direct buffers for the batch. It refreshes the vertices, RGBA
 * colours and computed normals when the revision differs, then submits GL_QUADS from client
 * memory. Client array state is pushed before the pointers are set and popped after drawing, so
 * enabled arrays do not leak to other rendering. The WeakHashMap key lets a batch's buffers go
 * once nothing else references the batch.
 */
package obvino.obvino_sign.forge.mc1_10_2;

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

// Draws batches through OpenGL client arrays. Buffers are kept per batch and
// refilled only when the batch's revision changes.
final class ModelArrays {
    // Interleaved position (3 floats) and texture coordinates (2 floats).
    private static final int BYTES_PER_VERTEX = 5 * 4;

    /**
     * Capacities are fixed from the vertex count at creation: 5 floats, 3 floats and 4 bytes per
     * vertex. revision starts at -1, so the first draw fills any batch whose revision is not -1.
     */
    private static final class Buffers {
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        int revision = -1;

        Buffers(final int vertexCount) {
            vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    private static final Map<SignImage.Batch, Buffers> BUFFERS =
            new WeakHashMap<SignImage.Batch, Buffers>();

    private ModelArrays() {
    }

    static void draw(final SignImage.Batch batch) {
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }

        if (buffers.revision != batch.revision) {
            buffers.vertices.clear();
            // The buffer is left unflipped because the draw code sets the position itself before
            // each pointer call.
            buffers.vertices.put(batch.vertices, 0, batch.vertexCount * 5);

            // ARGB ints become RGBA bytes.
            buffers.colors.clear();
            final int[] colors = batch.colors;
            for (int i = 0; i < batch.vertexCount; i++) {
                final int color = colors[i];
                // The bytes are written red, green, blue and then alpha; 0x80FF2000 becomes FF,
                // 20, 00, 80.
                buffers.colors.put((byte) (color >> 16)).put((byte) (color >> 8))
                        .put((byte) color).put((byte) (color >>> 24));
            }
            buffers.colors.flip();

            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        if (GLContext.getCapabilities().OpenGL15) {
            // Unbinding any array buffer makes the pointer calls read these direct buffers instead
            // of offsets into a bound buffer object.
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        if (GLContext.getCapabilities().OpenGL13) {
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        }
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);

        buffers.vertices.position(0);
        // Both pointers share the 20-byte stride. Vertex i keeps its position at floats 5i to 5i+2
        // and its texture coordinates at 5i+3 and 5i+4, hence position 3 for the second pointer.
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        // The true flag makes LWJGL pass the colours as unsigned bytes, so 0xFF reads as full
        // intensity.
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);

        // GL_QUADS takes every 4 vertices as one quad, the same grouping fillNormals uses.
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        GL11.glPopClientAttrib();
    }

    // One face normal per quad of 4 consecutive vertices, repeated for each vertex.
    private static void fillNormals(final SignImage.Batch batch, final FloatBuffer normals) {
        // Uses the first three vertices of each quad: the cross product of b-a and c-a,
        // normalised. For a=(0,0,0), b=(1,0,0) and c=(1,1,0) this gives (0,0,1). A degenerate quad
        // gets (0,1,0), and trailing vertices that do not make a full quad get no normal.
        final float[] v = batch.vertices;
        normals.clear();
        for (int quad = 0; quad + 3 < batch.vertexCount; quad += 4) {
            final int a = quad * 5;
            final int b = a + 5;
            final int c = b + 5;
            final float ux = v[b] - v[a];
            final float uy = v[b + 1] - v[a + 1];
            final float uz = v[b + 2] - v[a + 2];
            final float wx = v[c] - v[a];
            final float wy = v[c + 1] - v[a + 1];
            final float wz = v[c + 2] - v[a + 2];
            float nx = uy * wz - uz * wy;
            float ny = uz * wx - ux * wz;
            float nz = ux * wy - uy * wx;
            final float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length > 0.0F) {
                nx /= length;
                ny /= length;
                nz /= length;
            } else {
                ny = 1.0F;
            }
            for (int i = 0; i < 4; i++) {
                normals.put(nx).put(ny).put(nz);
            }
        }
        normals.flip();
    }
}
