/*
 * Draws a SignImage batch as GL quads from client-side vertex arrays. A batch holds five
 * interleaved floats per vertex (x, y, z, u, v) and one packed ARGB int per vertex. draw converts
 * these into direct buffers cached in a weak map keyed by batch, and refills them only when the
 * batch revision differs from the cached one. Normals are computed per quad. The client array
 * state is pushed and popped around the draw, so the caller's array pointers and enables are
 * restored afterwards.
 */
package obvino.obvino_sign.forge.mc1_7_10;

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
 * 1.7.10 drawing of sign image batches as client-side vertex arrays (quads), with the converted vertex, colour and
 * normal buffers cached per batch until its revision changes.
 */
final class ModelArrays {
    /**
     * Stride of one interleaved vertex: 5 floats of 4 bytes each, 20 bytes.
     */
    private static final int BYTES_PER_VERTEX = 5 * Float.BYTES;

    private static final class Buffers {
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        /**
         * Starts at -1, so new buffers are filled before first use unless the batch's own revision
         * is -1.
         */
        int revision = -1;

        Buffers(int vertexCount) {
            vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    /**
     * Weak keys let a batch's cached buffers be collected once the batch is no longer referenced
     * elsewhere. The buffers are sized from the vertex count when the batch is first seen.
     */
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
            // Reorders each ARGB int into R, G, B, A bytes for the unsigned-byte colour pointer;
            // 0x80FF2010 becomes FF 20 10 80.
            for (int i = 0; i < batch.vertexCount; i++) {
                int argb = colors[i];
                buffers.colors
                        .put((byte) (argb >> 16))
                        .put((byte) (argb >> 8))
                        .put((byte) argb)
                        .put((byte) (argb >>> 24));
            }
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        // Unbinds any array buffer so the pointers below refer to client memory; this runs only
        // where OpenGL 1.5 is available.
        if (GLContext.getCapabilities().OpenGL15) {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        if (GLContext.getCapabilities().OpenGL13) {
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        }
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        buffers.vertices.position(0);
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        // Position 3 makes the texture pointer start at u of the first vertex, with the same
        // 20-byte stride as the positions.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        // Restores the client array enables and pointers saved by the push above.
        GL11.glPopClientAttrib();
    }

    /**
     * Fills one flat normal per quad, taken from the cross product of its first two edges; degenerate quads get
     * an upward normal.
     */
    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        float[] v = batch.vertices;
        normals.clear();
        // Steps one quad of four vertices at a time; leftover vertices that do not make a full
        // quad get no normals.
        for (int i = 0; i + 3 < batch.vertexCount; i += 4) {
            int a = i * 5;
            int b = a + 5;
            int c = b + 5;
            // u is the edge from corner a to b and v the edge from a to c. Their cross product is
            // perpendicular to the quad: u = (1,0,0) and v = (0,1,0) give (0,0,1).
            float ux = v[b] - v[a], uy = v[b + 1] - v[a + 1], uz = v[b + 2] - v[a + 2];
            float vx = v[c] - v[a], vy = v[c + 1] - v[a + 1], vz = v[c + 2] - v[a + 2];
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len > 0f) {
                nx /= len;
                ny /= len;
                nz /= len;
            } else {
                // A zero-length cross product, from collinear or coincident corners, falls back to
                // an upward normal.
                ny = 1f;
            }
            for (int corner = 0; corner < 4; corner++) {
                normals.put(nx).put(ny).put(nz);
            }
        }
        normals.flip();
    }
}
