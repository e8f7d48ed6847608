/*
 * Draws SignImage batches as client-side vertex arrays of quads, caching for each batch the direct
 * buffers built from its data. Each vertex interleaves five floats, x, y, z and then u, v. Colors
 * arrive as packed ARGB ints, and normals are derived per quad. draw rebuilds a batch's buffers
 * only when its revision differs from the cached one.
 */
package obvino.obvino_sign.forge.mc1_14_4;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.WeakHashMap;

import obvino.obvino_sign.core.sign.SignImage;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;

/**
 * メッシュを頂点配列へ渡します<br>
 * 
 *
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
         * -1 forces the first draw to fill the buffers, provided no batch carries revision -1.
         */
        int revision = -1;

        Buffers(int vertexCount) {
            vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    /**
     * Weak keys let a batch's buffers be dropped once the batch itself is no longer referenced
     * elsewhere.
     */
    private static final Map<SignImage.Batch, Buffers> BUFFERS =
        new WeakHashMap<SignImage.Batch, Buffers>();

    private ModelArrays() {
    }

    /**
     * バッチの座標、UV、頂点色を頂点配列で描画<br>
     * 変更されたバッチだけ、頂点バッファを組み立てます
     */
    static void draw(SignImage.Batch batch) {
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            // Capacity is fixed from vertexCount at a batch's first draw, so a batch is expected
            // to keep that count.
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }

        if (buffers.revision != batch.revision) {
            buffers.vertices.clear();
            buffers.vertices.put(batch.vertices, 0, batch.vertexCount * 5);

            buffers.colors.clear();
            int[] colors = batch.colors;
            for (int i = 0; i < batch.vertexCount; i++) {
                int color = colors[i];
                // Reorders ARGB into the R, G, B, A byte order that a GL_UNSIGNED_BYTE color array
                // reads; 0x80FF2010 becomes FF 20 10 80.
                buffers.colors.put((byte)(color >> 16)).put((byte)(color >> 8))
                    .put((byte)color).put((byte)(color >>> 24));
            }
            buffers.colors.flip();

            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        // Unbinding the array buffer makes the pointers below refer to these client buffers rather
        // than to offsets into a buffer object.
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);

        buffers.vertices.position(0);
        GL11.glVertexPointer(3, GL11.GL_FLOAT, BYTES_PER_VERTEX, buffers.vertices);
        // Same buffer at float offset 3 with the same 20-byte stride, so the texture coordinates
        // read each vertex's u and v.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, GL11.GL_FLOAT, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        GL11.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 0, buffers.colors);
        GL11.glNormalPointer(GL11.GL_FLOAT, 0, buffers.normals);
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);

        GL11.glPopClientAttrib();
    }

    /** 四角だけを含むので、4頂点ごとに面法線を求める<br> */
    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        float[] mesh = batch.vertices;
        normals.clear();
        // Takes the cross product of the edges from the first corner to the next two; corners
        // (0,0,0), (1,0,0), (1,1,0) give (0,0,1), which is copied to all four vertices. Trailing
        // vertices past a multiple of four get no normal.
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
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float length = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length > 0f) {
                nx /= length;
                ny /= length;
                nz /= length;
            } else {
                ny = 1f;
            }
            for (int k = 0; k < 4; k++) {
                normals.put(nx).put(ny).put(nz);
            }
        }
        normals.flip();
    }
}
