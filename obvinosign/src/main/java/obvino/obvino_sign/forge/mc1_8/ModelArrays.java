package obvino.obvino_sign.forge.mc1_8;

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
 * Draws a batch with vertex arrays from {@link BufferUtils} native buffers.
 *
 * <p>One set of buffers per {@link SignImage.Batch} is built on first draw and
 * reused while that batch lives; the contents are rebuilt whenever the batch's
 * revision changes.
 */
final class ModelArrays {

    /**
     * Five floats of four bytes each, 20 bytes: x, y, z followed by u, v, interleaved in one
     * buffer.
     */
    private static final int BYTES_PER_VERTEX = 5 * 4;

    /** The native buffers backing one batch, together with the revision
     * they were built from. */
    private static final class Buffers {
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        /**
         * -1 forces the first build, provided a batch never reports revision -1.
         */
        int revision = -1;

        Buffers(int vertexCount) {
            // Sized from the vertex count on first draw, and never resized afterwards.
            vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    /**
     * Weak keys: a batch's native buffers become collectable once nothing else holds the batch.
     */
    private static final Map<SignImage.Batch, Buffers> BUFFERS = new WeakHashMap<>();

    private ModelArrays() {
        // static only
    }

    /**
     * Draws one batch from its native buffers, rebuilding them when the batch's
     * revision has moved. The caller owns the GL state and has already bound the
     * batch's texture.
     */
    static void draw(SignImage.Batch batch) {
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }

        if (buffers.revision != batch.revision) {
            buffers.vertices.clear();
            // Position is left at the end. The pointer setup below sets the position explicitly,
            // so no flip is needed.
            buffers.vertices.put(batch.vertices, 0, batch.vertexCount * 5);

            buffers.colors.clear();
            int[] colors = batch.colors;
            for (int i = 0; i < batch.vertexCount; i++) {
                int color = colors[i];
                // ARGB is reordered to R, G, B, A bytes. For example, 0x80FF0000 becomes FF 00 00
                // 80. The unsigned shift keeps the alpha byte free of sign bits.
                buffers.colors.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color)
                        .put((byte) (color >>> 24));
            }
            buffers.colors.flip();

            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        // Client array state is restored by glPopClientAttrib; any bound array
        // buffer is unbound so the pointers read client memory.
        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        if (GLContext.getCapabilities().OpenGL15) {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        if (GLContext.getCapabilities().OpenGL13) {
            // Routes the texture-coordinate pointer to unit 0, the unit the caller bound the
            // texture on.
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        }

        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);

        buffers.vertices.position(0);
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        // The same buffer, offset by three floats, so u and v are read with the same 20-byte
        // stride.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        // Normalized unsigned bytes, tightly packed, four per vertex.
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);

        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        GL11.glPopClientAttrib();
    }

    /** One face normal per quad, repeated for its four vertices; a degenerate
     * quad gets an upward normal. */
    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        float[] mesh = batch.vertices;
        normals.clear();
        // Trailing vertices that do not complete a quad get no normal.
        for (int i = 0; i + 3 < batch.vertexCount; i += 4) {
            int offA = i * 5;
            int offB = offA + 5;
            int offC = offB + 5;
            float ux = mesh[offB] - mesh[offA];
            float uy = mesh[offB + 1] - mesh[offA + 1];
            float uz = mesh[offB + 2] - mesh[offA + 2];
            float vx = mesh[offC] - mesh[offA];
            float vy = mesh[offC + 1] - mesh[offA + 1];
            float vz = mesh[offC + 2] - mesh[offA + 2];
            // Cross product AB × AC. For A(0,0,0), B(1,0,0), C(0,1,0) the normal is (0,0,1).
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length > 0) {
                nx /= length;
                ny /= length;
                nz /= length;
            } else {
                // A zero length means all three components are zero, so the result is (0,1,0).
                ny = 1;
            }
            for (int k = 0; k < 4; k++) {
                normals.put(nx).put(ny).put(nz);
            }
        }
        normals.flip();
    }

}
