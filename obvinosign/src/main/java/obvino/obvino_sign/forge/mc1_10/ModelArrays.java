/*
 * Draws batches that carry per-vertex colors using client-side vertex arrays. draw looks up or
 * creates direct buffers for a batch in a weak map and refills them only when batch.revision
 * differs from the recorded one. It then points the position, texture coordinate, color and normal
 * arrays at those buffers and issues one GL_QUADS draw. fillNormals supplies one face normal for
 * each four-vertex quad.
 */
package obvino.obvino_sign.forge.mc1_10;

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
 * 頂点配列(VBO不使用)による面の描画。頂点ごとの色を持つバッチに使う。
 * - バッチは面(4頂点)単位の前提: 面ごとに法線1本を計算して4頂点分を複製
 * - revision が変わったときだけバッファを作り直す
 */
final class ModelArrays {

    /** 頂点1個: 位置3 float + テクスチャ座標2 float */
    private static final int BYTES_PER_VERTEX = 20;

    /**
     * Direct buffers sized once from the batch's vertexCount, holding five floats, three floats
     * and four bytes per vertex, so a batch must not grow after its first draw.
     */
    private static final class Buffers {
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        /** 内容を作った時点の batch.revision(-1 = 未作成) */
        int revision = -1;

        Buffers(int vertexCount) {
            vertices = BufferUtils.createFloatBuffer(vertexCount * 5);
            normals = BufferUtils.createFloatBuffer(vertexCount * 3);
            colors = BufferUtils.createByteBuffer(vertexCount * 4);
        }
    }

    /** バッチごとのバッファ置き場(バッチの寿命に追従して消える) */
    private static final Map<SignImage.Batch, Buffers> BUFFERS = new WeakHashMap<>();

    private ModelArrays() {
    }

    /** 1材質ぶんを描く(ブレンド状態など周囲のセットアップはSignDrawが済ませてある) */
    static void draw(SignImage.Batch batch) {
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }
        if (buffers.revision != batch.revision) {
            buffers.vertices.clear();
            // Copies five floats per vertex; this buffer is not flipped because its position is
            // set explicitly before each pointer call.
            buffers.vertices.put(batch.vertices, 0, batch.vertexCount * 5);
            buffers.colors.clear();
            int[] colors = batch.colors;
            for (int i = 0; i < batch.vertexCount; i++) {
                int argb = colors[i];
                // Reorders each ARGB int into RGBA bytes; 0x80FF2040 gives FF, 20, 40, 80.
                buffers.colors.put((byte) (argb >> 16)).put((byte) (argb >> 8))
                        .put((byte) argb).put((byte) (argb >>> 24));
            }
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        // Saves the client array state here so that glPopClientAttrib can restore it and the
        // enabled arrays do not outlive this call.
        GL11.glPushClientAttrib(2);
        if (GLContext.getCapabilities().OpenGL15) {
            // Unbinding any array buffer makes the pointer calls below read from these client
            // buffers.
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        if (GLContext.getCapabilities().OpenGL13) {
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        }
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        buffers.vertices.position(0);
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        // Texture coordinates start three floats into each 20-byte vertex and share the stride
        // with the positions.
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        GL11.glPopClientAttrib();
    }

    /** 面ごと(4頂点)に法線を計算して面内の4頂点へ複製 */
    private static void fillNormals(SignImage.Batch batch, FloatBuffer normals) {
        float[] t = batch.vertices;
        normals.clear();
        // Only whole quads are processed; a trailing group of fewer than four vertices gets no
        // normals.
        for (int a = 0; a + 3 < batch.vertexCount; a += 4) {
            int b = a * 5;
            int c = b + 5;
            int d = c + 5;
            // u and v run from the quad's first vertex to its second and third; their cross
            // product is the face normal, so (1,0,0) and (1,1,0) give (0,0,1).
            final float ux = t[c] - t[b];
            final float uy = t[c + 1] - t[b + 1];
            final float uz = t[c + 2] - t[b + 2];
            final float vx = t[d] - t[b];
            final float vy = t[d + 1] - t[b + 1];
            final float vz = t[d + 2] - t[b + 2];
            float x = uy * vz - uz * vy;
            float y = uz * vx - ux * vz;
            float z = ux * vy - uy * vx;
            final float norm = (float) Math.sqrt(x * x + y * y + z * z);
            if (norm > 0.0f) {
                x /= norm;
                y /= norm;
                z /= norm;
            } else {
                // A degenerate face, whose cross product has zero length, falls back to y = 1.
                y = 1.0f;
            }
            for (int i = 0; i < 4; i++) {
                normals.put(x).put(y).put(z);
            }
        }
        normals.flip();
    }
}
