/*
 * Draws a SignImage batch as GL quads from client side vertex arrays backed by cached direct
 * buffers. Each batch gets one Buffers set in a weak map, dropped once the batch itself is
 * unreachable, and its contents are rebuilt only when the batch revision differs from the stored
 * one. A rebuild copies the interleaved positions and texture coordinates, repacks colors into
 * RGBA bytes and computes one normal per quad; draw then points GL at these buffers inside a
 * pushed client attribute state.
 */
package obvino.obvino_sign.forge.mc1_8_9;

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

/**
 * Submits a colored batch through client side vertex arrays.
 *
 * <p>The buffers are filled from {@link SignImage.Batch#vertices}, laid out
 * as interleaved x, y, z, u, v floats.</p>
 */
final class ModelArrays {

    /**
     * Five floats of four bytes each; both the position and the texture coordinate pointers use
     * this stride into the one interleaved buffer.
     */
    private static final int BYTES_PER_VERTEX = 20;

    /** Direct buffers holding one batch's vertex data. */
    private static final class Buffers {
        final FloatBuffer vertices;
        /** Normals are planar, held constant across each quad. */
        final FloatBuffer normals;
        final ByteBuffer colors;
        /** The batch revision this buffer holds. */
        int revision = -1;

        Buffers(int vertexCount) {
            // Sized once from vertexCount, so the cache relies on a batch keeping its vertex count
            // for as long as it is reachable.
            vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    private static final Map<SignImage.Batch, Buffers> BUFFERS =
            new WeakHashMap<SignImage.Batch, Buffers>();

    private ModelArrays() {
    }

    /** Submit a colored batch using vertex arrays. */
    static void draw(SignImage.Batch batch) {
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }
        // A new Buffers starts at revision -1, so its first draw fills it unless the batch
        // revision is itself -1.
        if (buffers.revision != batch.revision) {
            buffers.vertices.clear();
            buffers.vertices.put(batch.vertices, 0, batch.vertexCount * 5);
            // ARGB to RGBA bytes for GL_UNSIGNED_BYTE.
            buffers.colors.clear();
            int[] colors = batch.colors;
            for (int i = 0; i < batch.vertexCount; i++) {
                int c = colors[i];
                // Example: ARGB 0x80FF2010 is written as the bytes FF, 20, 10, 80, that is red,
                // green, blue, then alpha.
                buffers.colors.put((byte) (c >> 16))
                        .put((byte) (c >> 8))
                        .put((byte) c)
                        .put((byte) (c >>> 24));
            }
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        // With no array buffer bound, the pointers below are read as client memory rather than as
        // offsets into a buffer object; the call is skipped on contexts without OpenGL 1.5.
        if (GLContext.getCapabilities().OpenGL15) {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        if (GLContext.getCapabilities().OpenGL13) {
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        }
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);

        // The vertex buffer is never flipped; its two pointers are set by explicit position, 0 for
        // x, y, z and 3 for u, v, sharing the 20 byte stride.
        buffers.vertices.position(0);
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        // Colors and normals are tightly packed, hence stride 0; the unsigned bytes are normalized
        // to 0..1.
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);

        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        // Popping restores the enabled arrays and pointers pushed above, so later vanilla drawing
        // sees its own client state.
        GL11.glPopClientAttrib();
    }

    /** Builds one normal per quad, repeated for the quad's four vertices. */
    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        float[] vertices = batch.vertices;
        normals.clear();
        // For each quad, crosses b - a with c - a from its first three vertices and normalizes:
        // a=(0,0,0), b=(1,0,0), c=(0,1,0) gives (0,0,1). A trailing group of fewer than four
        // vertices gets no normal.
        for (int v = 0; v + 3 < batch.vertexCount; v += 4) {
            int a = v * 5;
            int b = a + 5;
            int c = b + 5;
            float ux = vertices[b] - vertices[a];
            float uy = vertices[b + 1] - vertices[a + 1];
            float uz = vertices[b + 2] - vertices[a + 2];
            float vx = vertices[c] - vertices[a];
            float vy = vertices[c + 1] - vertices[a + 1];
            float vz = vertices[c + 2] - vertices[a + 2];
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length > 0f) {
                nx /= length;
                ny /= length;
                nz /= length;
            } else {
                // A zero area quad gives a zero cross product, so it falls back to the upward
                // normal (0, 1, 0).
                ny = 1f;
            }
            for (int i = 0; i < 4; i++) {
                normals.put(nx).put(ny).put(nz);
            }
        }
        // Flip limits the buffer to the normals just written, so the array matches the filled
        // quads.
        normals.flip();
    }
}
