/*
 * Draws colored sign batches from client-side vertex arrays, caching direct buffers per batch that
 * are refilled only when the batch's revision changes. draw copies the interleaved position and
 * texture floats, reorders packed colors to RGBA bytes, and derives one flat normal per quad. It
 * then points GL at these buffers and issues a single quad draw between a client-attribute push
 * and pop. The WeakHashMap lets a cache entry go once its batch is no longer referenced elsewhere.
 */
package obvino.obvino_sign.forge.mc1_12;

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
 * Draws a sign batch via client vertex arrays.
 * Vertex layout matches SignImage: x,y,z,u,v per vertex + RGBA bytes.
 */
final class ModelArrays {
    /**
     * Five floats of four bytes each: x, y, z, u, v.
     */
    private static final int BYTES_PER_VERTEX = 20;

    private static final class Buffers {
        final FloatBuffer vertices; // pos xyz + uv, stride 20
        final FloatBuffer normals;  // tightly packed xyz
        final ByteBuffer colors;
        /**
         * Starts at -1 so a fresh entry is filled on its first draw unless the batch revision is
         * also -1.
         */
        int revision = -1;

        /**
         * Sized once from the vertex count seen when the entry is created: 5 floats, 3 normal
         * floats and 4 color bytes per vertex.
         */
        Buffers(final int vertexCount) {
            this.vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            this.normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            this.colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    private static final Map<SignImage.Batch, Buffers> BUFFERS = new WeakHashMap<SignImage.Batch, Buffers>();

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
            buffers.vertices.put(batch.vertices, 0, batch.vertexCount * 5);
            buffers.colors.clear();
            final int[] colors = batch.colors;
            for (int i = 0; i < batch.vertexCount; i++) {
                final int c = colors[i];
                // Colors arrive as ARGB ints and are written in RGBA order: 0x80FF0000 becomes
                // bytes FF, 00, 00, 80.
                buffers.colors.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
            }
            // The vertex buffer is not flipped because draw sets its position explicitly; colors
            // and normals are flipped to start at zero.
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        if (GLContext.getCapabilities().OpenGL15) {
            // Unbinds any array buffer so the pointers below address client memory rather than a
            // buffer object.
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        if (GLContext.getCapabilities().OpenGL13) {
            // texture coordinates go to texture unit 0
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        }
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        buffers.vertices.position(0);
        GL11.glVertexPointer(3, 20, buffers.vertices);
        // LWJGL starts the pointer at the buffer's current position, so position 3 makes texture
        // coordinates begin at u of the first vertex with the same 20-byte stride.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, 20, buffers.vertices);
        buffers.colors.position(0);
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        // Restores the client array state saved by the push, so Minecraft's own array setup is
        // unaffected.
        GL11.glPopClientAttrib();
    }

    private static void fillNormals(final SignImage.Batch batch, final FloatBuffer normals) {
        final float[] v = batch.vertices;
        normals.clear();
        int i = 0;
        // Processes whole quads only: 8 vertices give two passes and 8 normals, and trailing
        // vertices short of four get none.
        while (i + 3 < batch.vertexCount) {
            final int a = i * 5;
            final int b = a + 5;
            final int c = b + 5;
            // Edges from the first vertex to the second and third; their cross product is the
            // quad's normal.
            final float ux = v[b] - v[a], uy = v[b + 1] - v[a + 1], uz = v[b + 2] - v[a + 2];
            final float vx = v[c] - v[a], vy = v[c + 1] - v[a + 1], vz = v[c + 2] - v[a + 2];
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            final float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len > 0) {
                nx /= len;
                ny /= len;
                nz /= len;
            } else {
                // A zero-length cross product, as from a degenerate quad, falls back to (0, 1, 0).
                ny = 1;
            }
            for (int q = 0; q < 4; q++) {
                normals.put(nx).put(ny).put(nz);
            }
            i += 4;
        }
        normals.flip();
    }

}
