package obvino.obvino_sign.forge.mc1_8_8;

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
 * Draws sign batches through fixed-function client vertex arrays: interleaved {@code pos3 uv2} vertices,
 * RGBA colors and one normal per quad, cached per batch until its revision changes.
 */
final class ModelArrays {

    /**
     * 5 floats of 4 bytes each: x, y, z, u, v.
     */
    private static final int BYTES_PER_VERTEX = 20; // 5 floats

    private static final class Buffers {
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        /** the mesh revision the buffers hold - -1 forces the first upload */
        int revision = -1;

        /**
         * Sized once, from the vertexCount of the batch when it is first seen.
         */
        Buffers(int vertexCount) {
            this.vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            this.normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            this.colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    /**
     * Weak keys let the buffers go once a batch is no longer referenced elsewhere.
     */
    private static final Map<SignImage.Batch, Buffers> BUFFERS = new WeakHashMap<SignImage.Batch, Buffers>();

    private ModelArrays() {
    }

    /** draws a batch as GL_QUADS from client vertex arrays */
    static void draw(SignImage.Batch batch) {
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }
        if (buffers.revision != batch.revision) {
            // buffers are rebuilt only when the mesh changed
            buffers.vertices.clear();
            // batch.vertices must hold at least vertexCount * 5 floats. This buffer is not
            // flipped; draw sets its position explicitly below.
            buffers.vertices.put(batch.vertices, 0, batch.vertexCount * 5);
            buffers.colors.clear();
            int[] argb = batch.colors;
            for (int i = 0; i < batch.vertexCount; i++) {
                // source is ARGB, client color pointer is RGBA
                int c = argb[i];
                // For example, 0x80FF0000 becomes the bytes FF, 00, 00, 80.
                buffers.colors.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
            }
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }
        // glPopClientAttrib restores the client array enables and pointers after drawing.
        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        // unbind any VBO so the pointers below refer to client-side arrays
        if (GLContext.getCapabilities().OpenGL15) {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        // texture coordinates go to texture unit 0
        if (GLContext.getCapabilities().OpenGL13) {
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        }
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        buffers.vertices.position(0);
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        // The float at offset 3 (12 bytes) in each vertex is u, read with the same 20-byte stride.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        // Unsigned bytes, so 255 reads as full intensity.
        GL11.glColorPointer(4, true, 0, buffers.colors);
        // Stride 0 means tightly packed: three floats per vertex.
        GL11.glNormalPointer(0, buffers.normals);
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        GL11.glPopClientAttrib();
    }

    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        // one normal per quad, from the cross product of its first two edges; degenerate quads face up
        float[] vertices = batch.vertices;
        normals.clear();
        // A trailing group of fewer than four vertices gets no normal.
        for (int vertex = 0; vertex + 3 < batch.vertexCount; vertex += 4) {
            int a = vertex * 5;
            int b = a + 5;
            int c = b + 5;
            // The edges run from vertex a to b and from a to c, the first and third vertex. The
            // normal points to the side from which a, b, c run counter-clockwise.
            float abx = vertices[b] - vertices[a];
            float aby = vertices[b + 1] - vertices[a + 1];
            float abz = vertices[b + 2] - vertices[a + 2];
            float acx = vertices[c] - vertices[a];
            float acy = vertices[c + 1] - vertices[a + 1];
            float acz = vertices[c + 2] - vertices[a + 2];
            float nx = aby * acz - abz * acy, ny = abz * acx - abx * acz, nz = abx * acy - aby * acx;
            float l = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (l > 0) {
                nx /= l;
                ny /= l;
                nz /= l;
            } else {
                ny = 1;
            }
            // All four vertices of a quad share its normal.
            for (int i = 0; i < 4; i++) normals.put(nx).put(ny).put(nz);
        }
        normals.flip();
    }
}
