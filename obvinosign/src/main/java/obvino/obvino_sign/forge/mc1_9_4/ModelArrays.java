/*
 * Draws a sign batch as quads from OpenGL client-side vertex arrays. Each batch gets its own set
 * of direct buffers, kept in a weak map so the set can be dropped once the batch is no longer
 * strongly reachable. The buffers are refilled only when the batch's revision differs from the one
 * last copied. Positions and texture coordinates share one interleaved buffer, colors are repacked
 * from ints to bytes, and one flat normal is computed per quad. Client array state is saved before
 * the pointers are set and restored after drawing.
 */
package obvino.obvino_sign.forge.mc1_9_4;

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
 * Draws sign batch meshes with OpenGL client vertex arrays, caching the
 * vertex, color and normal data of each batch in direct buffers.
 */
final class ModelArrays {
    /** Interleaved format, stride in bytes: float x,y,z + float u,v. */
    private static final int BYTES_PER_VERTEX = 20;

    /** Direct buffers for one batch, refilled when its revision changes. */
    private static final class Buffers {
        /**
         * Five floats per vertex: position, then texture coordinates.
         */
        final FloatBuffer vertices;
        final FloatBuffer normals;
        final ByteBuffer colors;
        /**
         * Starts at -1, so the first draw fills the buffers unless a batch's own revision is -1.
         */
        int revision = -1;

        /**
         * Sized once from the vertex count; the buffers are never resized, so a batch's
         * vertexCount must not grow after its first draw.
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

    /** Draw one batch mesh with cached buffers. */
    static void draw(final SignImage.Batch batch) {
        Buffers buffers = BUFFERS.get(batch);
        if (buffers == null) {
            buffers = new Buffers(batch.vertexCount);
            BUFFERS.put(batch, buffers);
        }
        if (buffers.revision != batch.revision) {
            buffers.vertices.clear();
            // Copies exactly vertexCount * 5 floats. The buffer is not flipped because draw sets
            // its position explicitly before each pointer call.
            buffers.vertices.put(batch.vertices, 0, batch.vertexCount * 5);
            buffers.colors.clear();
            final int[] colors = batch.colors;
            for (int index = 0; index < batch.vertexCount; ++index) {
                final int color = colors[index];
                // Each ARGB int becomes R, G, B, A bytes; for example, 0x80FF4000 gives FF, 40,
                // 00, 80.
                buffers.colors.put((byte) (color >> 16)).put((byte) (color >> 8))
                        .put((byte) color).put((byte) (color >>> 24));
            }
            // Flipping limits the buffer to the bytes just written and resets its position for
            // reading.
            buffers.colors.flip();
            fillNormals(batch, buffers.normals);
            buffers.revision = batch.revision;
        }

        // Saved here and restored at the end, so the four arrays enabled below do not stay enabled
        // for the game's later draws.
        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        if (GLContext.getCapabilities().OpenGL15) {
            // Unbinds any array buffer, because with one bound, the pointers below would be read
            // as offsets into it instead of client memory.
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }
        if (GLContext.getCapabilities().OpenGL13) {
            // The texture coordinate array belongs to the active client texture unit, so unit 0 is
            // selected before it is enabled.
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
        }
        GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        // Both pointers read the same buffer with a 20-byte stride: position 0 starts at x, and
        // position 3 starts the texture coordinates at the fourth float.
        buffers.vertices.position(0);
        GL11.glVertexPointer(3, BYTES_PER_VERTEX, buffers.vertices);
        buffers.vertices.position(3);
        GL11.glTexCoordPointer(2, BYTES_PER_VERTEX, buffers.vertices);
        buffers.colors.position(0);
        // Four unsigned bytes per vertex, stride 0 for tight packing.
        GL11.glColorPointer(4, true, 0, buffers.colors);
        GL11.glNormalPointer(0, buffers.normals);
        // Every vertex is drawn as part of a quad, so vertexCount is expected to be a multiple of
        // four.
        GL11.glDrawArrays(GL11.GL_QUADS, 0, batch.vertexCount);
        GL11.glPopClientAttrib();
    }

    /** Flat per-quad normal, repeated for each of the quad's four vertices. */
    private static void fillNormals(final SignImage.Batch batch, final FloatBuffer normals) {
        final float[] vertices = batch.vertices;
        normals.clear();
        // Only full groups of four vertices get a normal; leftover vertices get none.
        for (int index = 0; index + 3 < batch.vertexCount; index += 4) {
            final int first = index * 5;
            final int second = first + 5;
            final int third = second + 5;
            final float uxx = vertices[second] - vertices[first];
            final float uxy = vertices[second + 1] - vertices[first + 1];
            final float uxz = vertices[second + 2] - vertices[first + 2];
            final float vxx = vertices[third] - vertices[first];
            final float vxy = vertices[third + 1] - vertices[first + 1];
            final float vxz = vertices[third + 2] - vertices[first + 2];
            // Cross product of the edges first→second and first→third. For example, vertices
            // (0,0,0), (1,0,0) and (1,0,1) give u = (1,0,0), v = (1,0,1) and n = (0, -1, 0).
            float nx = uxy * vxz - uxz * vxy;
            float ny = uxz * vxx - uxx * vxz;
            float nz = uxx * vxy - uxy * vxx;
            final float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length > 0.0f) {
                nx /= length;
                ny /= length;
                nz /= length;
            } else {
                ny = 1.0f; // degenerate quad: point straight up
            }
            // The same normal is written once per corner, so the normal array lines up with the
            // vertex array.
            for (int corner = 0; corner < 4; ++corner) {
                normals.put(nx).put(ny).put(nz);
            }
        }
        normals.flip();
    }
}
