/*
 * Caches a client side copy of each Batch's interleaved vertices, its colors packed as RGBA bytes
 * and its computed per-quad normals, and draws them with client vertex arrays. draw looks up or
 * creates the Buffers for a batch and refills them only when the batch's revision differs from the
 * one last copied. It then points the GL arrays at those buffers and issues one GL_QUADS draw.
 * fillNormals runs only inside that refill, after the colors are packed.
 */
package obvino.obvino_sign.adapter;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.WeakHashMap;

import obvino.obvino_sign.core.sign.SignImage.Batch;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;

/** draws colored batches with client vertex arrays, one flat normal per
 * quad */
final class ModelArrays {

    /** position (3 floats) and texture coordinates (2 floats) */
    private static final int BYTES_PER_VERTEX = 5 * 4;

    /** client side copies of a batch's arrays */
    private static final class Buffers {
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        /**
         * -1 forces a fill on the first draw of any batch whose revision is some other value.
         */
        int revision = -1;

        /**
         * Sized from the vertex count seen when the batch is first drawn: 5 vertex floats, 3
         * normal floats and 4 color bytes per vertex, so a 4-vertex batch gets 20, 12 and 16
         * entries.
         */
        Buffers(int vertexCount) {
            vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    /**
     * Weak keys let an entry and its direct buffers be dropped once its Batch is no longer
     * reachable elsewhere; the map is not synchronized.
     */
    private static final Map<Batch, Buffers> BUFFERS =
        new WeakHashMap<Batch, Buffers>();

    /** draws the batch, refilling its buffers when its revision changed */
    static void draw(Batch batch) {
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }
        if (buffers.revision != batch.revision) {
            buffers.vertices.clear();
            // No flip here: the vertex buffer's position is set explicitly before each pointer
            // call below.
            buffers.vertices.put(batch.vertices, 0,
                batch.vertexCount * 5);
            buffers.colors.clear();
            final int[] colors = batch.colors;
            for (int vertex = 0; vertex < batch.vertexCount; vertex++) {
                final int color = colors[vertex];
                // Packs each ARGB int as R, G, B, A bytes for GL_UNSIGNED_BYTE colors; 0x80FF2000
                // becomes FF, 20, 00, 80.
                buffers.colors
                    .put((byte) (color >> 16))
                    .put((byte) (color >> 8))
                    .put((byte) color)
                    .put((byte) (color >>> 24));
            }
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }
        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        // Unbinding any array buffer makes the pointers below refer to these client buffers rather
        // than to offsets into a bound buffer object.
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        buffers.vertices.position(0);
        GL11.glVertexPointer(3, GL11.GL_FLOAT, BYTES_PER_VERTEX,
            buffers.vertices);
        // Texture coordinates start 3 floats (12 bytes) into each 20-byte vertex and share the
        // positions' stride.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, GL11.GL_FLOAT, BYTES_PER_VERTEX,
            buffers.vertices);
        buffers.colors.position(0);
        GL11.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 0, buffers.colors);
        GL11.glNormalPointer(GL11.GL_FLOAT, 0, buffers.normals);
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        // Restores the client array enables and pointers saved above, so the array state set here
        // ends with this draw.
        GL11.glPopClientAttrib();
    }

    /** one normal per quad from its first three vertices, straight up for
     * degenerate quads */
    private static void fillNormals(Batch batch, FloatBuffer normals) {
        final float[] m = batch.vertices;
        normals.clear();
        // Only whole quads are visited; e + 3 < vertexCount skips a trailing group of fewer than
        // four vertices.
        for (int e = 0; e + 3 < batch.vertexCount; e += 4) {
            final int i1 = e * 5, i2 = i1 + 5, i3 = i2 + 5;
            final float oax = m[i2] - m[i1], oay = m[i2 + 1] - m[i1 + 1],
                oaz = m[i2 + 2] - m[i1 + 2];
            final float obx = m[i3] - m[i1], oby = m[i3 + 1] - m[i1 + 1],
                obz = m[i3 + 2] - m[i1 + 2];
            // Cross product of (v2 - v1) and (v3 - v1): v1 (0,0,0), v2 (1,0,0), v3 (0,1,0) gives
            // (0,0,1).
            float nx = oay * obz - oaz * oby;
            float ny = oaz * obx - oax * obz;
            float nz = oax * oby - oay * obx;
            final float length =
                (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // A zero length means all three components are zero, so setting ny alone yields the
            // straight up normal (0, 1, 0).
            if (length > 0) {
                nx /= length;
                ny /= length;
                nz /= length;
            } else
                ny = 1;
            for (int vertex = 0; vertex < 4; vertex++)
                normals.put(nx).put(ny).put(nz);
        }
        // flip sets the limit to the normals written, 3 floats for each vertex of every whole
        // quad.
        normals.flip();
    }

    private ModelArrays() {
    }
}
