/*
 * Draws sign batches as client-side vertex arrays. Each batch gets its own direct buffers, kept in
 * a weak map so they can go once the batch is no longer referenced, and refilled only when the
 * batch's revision differs from the one last copied. Vertices are interleaved position and texture
 * coordinates, colours are repacked from ARGB ints to RGBA bytes, and normals are computed per
 * quad. Client array state is saved and restored around each draw.
 */
package obvino.obvino_sign.forge.mc1_9;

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

/*
 * Draws sign batches from client-side vertex arrays, refilling a batch's
 * buffers whenever its revision changes.
 */
final class ModelArrays {
    /**
     * Five floats (x, y, z, u, v) of four bytes each, used as the stride of the interleaved
     * buffer.
     */
    private static final int BYTES_PER_VERTEX = 20;

    private static final class Buffers {
        final FloatBuffer vertices; // xyz uv, interleaved
        final FloatBuffer normals;
        final ByteBuffer colors; // RGBA, normalized
        /**
         * Starts at -1 so a batch whose revision is anything else is copied on its first draw.
         */
        int revision = -1;

        Buffers(int vertexCount) {
            this.vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            this.normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            this.colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    private static final Map<SignImage.Batch, Buffers> BUFFERS = new WeakHashMap<>();

    private ModelArrays() {}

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
            int[] colors = batch.colors;
            for (int i = 0; i < batch.vertexCount; i++) {
                int argb = colors[i];
                // ARGB is reordered to RGBA; e.g. 0x80FF0000 becomes the bytes FF, 00, 00, 80.
                buffers.colors.put((byte) (argb >> 16)).put((byte) (argb >> 8)) // red, green
                            .put((byte) argb).put((byte) (argb >>> 24)); // blue, alpha
            }
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        // Restores the array enables and pointers afterwards, so later vanilla drawing sees its
        // own state.
        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        if (GLContext.getCapabilities().OpenGL15) {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0); // the pointers below mean client memory
        }
        if (GLContext.getCapabilities().OpenGL13) {
            // Makes the texture-coordinate array below feed unit 0 rather than whichever unit was
            // client-active before.
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        }
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        buffers.vertices.position(0);
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        // The same buffer shifted by three floats, so texture coordinates are read from each
        // vertex's u, v slots with the same stride.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        // true marks the bytes as unsigned, so 0xFF reads as full intensity.
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        GL11.glPopClientAttrib();
    }

    // One flat normal per quad, from the cross product of its first two edges.
    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        float[] v = batch.vertices;
        normals.clear();
        // Quads are consecutive groups of four vertices; a partial group at the end gets no
        // normal.
        for (int q = 0; q + 3 < batch.vertexCount; q += 4) {
            int a = q * 5;
            int b = a + 5;
            int c = b + 5;
            float ux = v[b] - v[a];
            float uy = v[b + 1] - v[a + 1];
            float uz = v[b + 2] - v[a + 2];
            float vx = v[c] - v[a];
            float vy = v[c + 1] - v[a + 1];
            float vz = v[c + 2] - v[a + 2];
            // E.g. a=(0,0,0), b=(1,0,0), c=(1,1,0) gives edges (1,0,0) and (1,1,0) and the normal
            // (0,0,1).
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len > 0f) { nx /= len; ny /= len; nz /= len; } else { ny = 1f; } // degenerate — flat face
            // The normal is written once per vertex of the quad, matching the tightly packed
            // normal pointer.
            for (int i = 0; i < 4; i++) normals.put(nx).put(ny).put(nz);
        }
        normals.flip();
    }
}
