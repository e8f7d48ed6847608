/*
 * Draws one batch with client-side vertex arrays and a single glDrawArrays call. Direct buffers
 * are cached per batch in a WeakHashMap, and they are refilled only when the batch's revision
 * differs from the one last copied. Each refill copies the interleaved position and texture data,
 * turns the packed ARGB colors into RGBA bytes, and rebuilds one normal per quad through
 * fillNormals.
 */
package obvino.obvino_sign.forge.mc1_11;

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
 * 看板の 1 バッチを頂点配列と一度の glDrawArrays で描くヘルパー.
 * 描画前に配列バッファのバインドを解除し、直接バッファの頂点配列を渡す.
 * 法線は四角形ごとに頂点から求める.
 */
final class ModelArrays {
    /**
     * Five floats of four bytes each form the stride between vertices in the interleaved array.
     */
    private static final int BYTES_PER_VERTEX = 20; // x,y,z + u,v

    private static final class Buffers {
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        /**
         * -1 marks buffers that have not yet been filled from any batch revision.
         */
        int revision = -1;

        Buffers(int vertexCount) {
            this.vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            this.normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            this.colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    /**
     * With weak keys, an entry and its direct buffers can be dropped once nothing else holds the
     * batch.
     */
    private static final Map<SignImage.Batch, Buffers> BUFFERS = new WeakHashMap<>();

    private ModelArrays() {
    }

    static void draw(SignImage.Batch batch) {
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            // The buffers are sized once from the vertex count the batch has when it is first
            // drawn.
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }
        if (buffers.revision != batch.revision) {
            buffers.vertices.clear();
            // The vertex buffer is not flipped, because draw sets its position before each pointer
            // call.
            buffers.vertices.put(batch.vertices, 0, batch.vertexCount * 5);
            buffers.colors.clear();
            int[] colors = batch.colors;
            for (int i = 0; i < batch.vertexCount; i++) {
                int color = colors[i];
                // The byte order is red, green, blue, alpha. For example, 0x80FF2010 gives the
                // bytes FF, 20, 10, 80.
                buffers.colors.put((byte) (color >> 16))
                        .put((byte) (color >> 8))
                        .put((byte) color)
                        .put((byte) (color >>> 24));
            }
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }
        // 配列バッファが bind されたままだとポインタがオフセット扱いになるので解除する
        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        // The unbind and texture-unit calls are made only when the context reports OpenGL 1.5 or
        // 1.3 respectively.
        if (GLContext.getCapabilities().OpenGL15) GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        if (GLContext.getCapabilities().OpenGL13) GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        buffers.vertices.position(0);
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        // Starting at float 3 with the same 20-byte stride makes the texture-coordinate pointer
        // read the u and v that follow each position.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        // Normalized bytes map 0 to 255 onto 0 to 1, and stride 0 means the colors are tightly
        // packed four bytes per vertex.
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);
        // GL_QUADS consumes vertices in groups of four, matching the per-quad normals from
        // fillNormals.
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        GL11.glPopClientAttrib();
    }

    /**
     * Only complete groups of four vertices get normals. Each normal is the normalized cross
     * product (b - a) × (c - a) of the quad's first three vertices, repeated for all four
     * vertices. For example, a = (0,0,0), b = (1,0,0) and c = (1,1,0) give (0,0,1).
     */
    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        float[] mesh = batch.vertices;
        normals.clear();
        for (int i = 0; i + 3 < batch.vertexCount; i += 4) {
            int a = i * 5;
            int b = a + 5;
            int c = b + 5;
            float ux = mesh[b] - mesh[a], uy = mesh[b + 1] - mesh[a + 1], uz = mesh[b + 2] - mesh[a + 2];
            float vx = mesh[c] - mesh[a], vy = mesh[c + 1] - mesh[a + 1], vz = mesh[c + 2] - mesh[a + 2];
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length > 0) {
                nx /= length;
                ny /= length;
                nz /= length;
            } else {
                // When the cross product is zero, because the first three vertices are coincident
                // or collinear, the up vector (0,1,0) is used.
                ny = 1;
            }
            for (int k = 0; k < 4; k++) normals.put(nx).put(ny).put(nz);
        }
        normals.flip();
    }
}
