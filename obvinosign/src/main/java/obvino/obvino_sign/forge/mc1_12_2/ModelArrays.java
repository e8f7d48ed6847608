/*
 * Draws one colored sign batch from client-side vertex arrays. A weak map keeps one set of direct
 * buffers per batch, refilled only when the batch's revision differs from the one last copied:
 * positions and texture coordinates are copied as interleaved floats, ARGB colors become RGBA
 * bytes and a face normal is computed per quad. The draw then points GL's vertex,
 * texture-coordinate, color and normal arrays at those buffers and restores client array state
 * afterwards.
 */
package obvino.obvino_sign.forge.mc1_12_2;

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
 * Client-side vertex-array drawing of one colored sign batch. Each batch keeps its own direct
 * buffers, refilled only when its revision changes.
 */
final class ModelArrays {

    /** Stride of one vertex (x, y, z, u, v) in bytes. */
    private static final int BYTES_PER_VERTEX = 20;

    private static final class Buffers {
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        /**
         * Starts at -1 so the first draw fills the buffers, as long as a batch's own revision is
         * not -1.
         */
        int revision = -1;

        Buffers(int vertexCount) {
            // Sizes follow the per-vertex layout: an 8-vertex batch gets 40 floats of position and
            // UV, 24 floats of normals and 32 color bytes.
            vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    /**
     * Weak keys let a batch's buffers be dropped once nothing else holds the batch.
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
            // Example: 0x80FF2010 is written as the bytes FF, 20, 10, 80, moving alpha to the end.
            for (int i = 0; i < batch.vertexCount; i++) {
                int color = colors[i];
                // ARGB in, RGBA bytes out
                buffers.colors.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color)
                        .put((byte) (color >>> 24));
            }
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }
        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        if (GLContext.getCapabilities().OpenGL15) {
            // Unbinds any array buffer object so the pointers below name client memory rather than
            // offsets into a bound buffer.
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
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        // Both pointers share one buffer with a 20-byte stride; moving the position to float 3
        // makes texture coordinates start 12 bytes into each vertex.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        GL11.glPopClientAttrib();
    }

    /** Fills one face normal per quad, repeated for its four vertices; degenerate quads face up. */
    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        float[] mesh = batch.vertices;
        normals.clear();
        for (int i = 0; i + 3 < batch.vertexCount; i += 4) {
            int a = i * 5;
            int b = a + 5;
            int c = b + 5;
            float ux = mesh[b] - mesh[a];
            float uy = mesh[b + 1] - mesh[a + 1];
            float uz = mesh[b + 2] - mesh[a + 2];
            float vx = mesh[c] - mesh[a];
            float vy = mesh[c + 1] - mesh[a + 1];
            float vz = mesh[c + 2] - mesh[a + 2];
            // Cross product of edges a→b and a→c; e.g. a (0,0,0), b (1,0,0), c (0,1,0) give
            // (0,0,1).
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length > 0.0f) {
                nx /= length;
                ny /= length;
                nz /= length;
            } else {
                ny = 1.0f;
            }
            for (int k = 0; k < 4; k++) {
                normals.put(nx).put(ny).put(nz);
            }
        }
        normals.flip();
    }
}
