/*
 * Draws a scene into a square ARGB image from a fixed turned and tilted camera. A placement matrix
 * is built from the scene's rest-pose bounds. The scene is posed at the given time and asked to
 * emit transformed quad corners and per-vertex tints for each group. Each group is then rasterized
 * as two triangles per quad, with texture lookup, back-face culling, a depth test and optional
 * blending. Groups share one frame and depth buffer and are drawn in array order, so blended
 * groups composite over whatever was drawn before them.
 */
package obvino.obvino_sign.core.gltf;

import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * Software rasterizer for a preview of a glTF scene from a fixed three-quarter view.
 */
public final class GltfPreview {

    private GltfPreview() { }

    public static BufferedImage render(GltfScene scene, float time, int resolution) {
        // The depth starts at negative infinity because a larger depth wins, so the first fragment
        // at a pixel always passes.
        int[] frame = new int[resolution * resolution];
        float[] depth = new float[resolution * resolution];
        Arrays.fill(depth, Float.NEGATIVE_INFINITY);
        // The caller-owned overload neither clears the frame nor resets the depth, so it relies on
        // that initialisation.
        render(scene, time, resolution, frame, depth);
        BufferedImage image = new BufferedImage(resolution, resolution, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, resolution, resolution, frame, 0, resolution);
        return image;
    }

    /**
     * Renders one frame into caller-owned ARGB frame and depth buffers.
     */
    public static void render(GltfScene scene, float time, int resolution,
                              int[] frame, float[] depth) {
        // Centered and fitted by the rest-pose bounds
        float[] bounds = scene.restBounds();
        // The bounds are laid out as min x, y, z followed by max x, y, z.
        float cx = (bounds[0] + bounds[3]) * 0.5f;
        float cy = (bounds[1] + bounds[4]) * 0.5f;
        float cz = (bounds[2] + bounds[5]) * 0.5f;
        float ex = bounds[3] - bounds[0];
        float ey = bounds[4] - bounds[1];
        float ez = bounds[5] - bounds[2];
        float scale = Math.max(ex, Math.max(ey, ez));
        // The largest extent is scaled to 1.1, so the model spans about -0.55..0.55 inside the
        // -1..1 range that triangle() maps to the image. A zero extent keeps scale 1.
        scale = scale > 0f ? 1.1f / scale : 1f; // leave a margin

        // Turned 3/4 view
        double yaw = Math.toRadians(30);
        double pitch = Math.toRadians(20);
        float cosY = (float) Math.cos(yaw), sinY = (float) Math.sin(yaw);
        float cosP = (float) Math.cos(pitch), sinP = (float) Math.sin(pitch);

        // column-major matrices: center, turn, tilt, then fit
        float[] center = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, -cx, -cy, -cz, 1f};
        float[] rotateY = {cosY, 0f, -sinY, 0f, 0f, 1f, 0f, 0f, sinY, 0f, cosY, 0f, 0f, 0f, 0f, 1f};
        float[] rotateX = {1f, 0f, 0f, 0f, 0f, cosP, sinP, 0f, 0f, -sinP, cosP, 0f, 0f, 0f, 0f, 1f};
        float[] scaling = {scale, 0f, 0f, 0f, 0f, scale, 0f, 0f, 0f, 0f, scale, 0f, 0f, 0f, 0f, 1f};
        float[] turned = new float[16];
        float[] tilted = new float[16];
        float[] placement = new float[16];
        Mat4.multiply(rotateY, center, turned);
        Mat4.multiply(rotateX, turned, tilted);
        Mat4.multiply(scaling, tilted, placement);

        GltfScene.Group[] groups = scene.groups();
        float[][] corners = new float[groups.length][];
        int[][] tints = new int[groups.length][];
        for (int g = 0; g < groups.length; g++) {
            // Five floats per vertex (x, y, depth, u, v) and one ARGB tint per vertex, allocated
            // again on every call.
            corners[g] = new float[groups[g].vertexCount() * 5];
            tints[g] = new int[groups[g].vertexCount()];
        }
        // Posing has to happen before emit so that the corners reflect the requested time.
        scene.pose(time);
        scene.emit(placement, corners, tints);

        for (int g = 0; g < groups.length; g++) {
            GltfModel.Texture tex = scene.model().texture(groups[g].texture);
            draw(frame, depth, resolution, corners[g], tints[g], groups[g].vertexCount(),
                    tex.width, tex.height, tex.pixels, groups[g].blend);
        }
    }

    /** Draws quads of four vertices, five floats each (x, y, depth, u, v). */
    public static void draw(int[] frame, float[] depth, int resolution, float[] corners, int[] colors,
                            int size, int texW, int texH, int[] texels, boolean blend) {
        // Scratch arrays reused for every triangle of the call.
        int[] quad = new int[3];
        float[] ix = new float[3];
        float[] iy = new float[3];

        // Each face is two triangles over its four corners
        for (int c = 0; c + 3 < size; c += 4) {
            for (int t = 0; t < 2; t++) {
                quad[0] = c;
                quad[1] = c + 1 + t;
                quad[2] = c + 2 + t;
                triangle(frame, depth, resolution,
                        corners, colors,
                        quad, ix, iy, texW, texH, texels, blend);
            }
        }
    }

    private static void triangle(int[] frame, float[] depth, int resolution,
                                 float[] verts, int[] vertexColor, int[] quad,
                                 float[] ix, float[] iy, int texW, int texH, int[] texels,
                                 boolean blend) {
        for (int i = 0; i < 3; i++) {
            // Maps -1..1 to 0..resolution, with y flipped so +1 is the top row. At resolution 100,
            // x=0.5 gives 75 and y=0.5 gives 25.
            ix[i] = (verts[quad[i] * 5] * 0.5f + 0.5f) * resolution;
            iy[i] = (0.5f - verts[quad[i] * 5 + 1] * 0.5f) * resolution;
        }
        // back-face culling: only triangles with negative screen area are drawn
        float area = (ix[1] - ix[0]) * (iy[2] - iy[0]) - (ix[2] - ix[0]) * (iy[1] - iy[0]);
        // Zero-area triangles are skipped as well.
        if (area >= 0) {
            return;
        }
        // The bounding box is clamped to the image, so triangles off-screen cost only this setup.
        int minX = Math.max(0, (int) Math.floor(Math.min(ix[0], Math.min(ix[1], ix[2]))));
        int maxX = Math.min(resolution - 1, (int) Math.ceil(Math.max(ix[0], Math.max(ix[1], ix[2]))));
        int minY = Math.max(0, (int) Math.floor(Math.min(iy[0], Math.min(iy[1], iy[2]))));
        int maxY = Math.min(resolution - 1, (int) Math.ceil(Math.max(iy[0], Math.max(iy[1], iy[2]))));

        // vertex tints as 8-bit ARGB per corner, opaque white when absent
        int ca = vertexColor == null ? -1 : vertexColor[quad[0]];
        int cb = vertexColor == null ? -1 : vertexColor[quad[1]];
        int cc = vertexColor == null ? -1 : vertexColor[quad[2]];

        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                float pwx = x + 0.5f;
                float pwy = y + 0.5f;
                // The barycentric weights are sub-triangle areas over the whole area, taken at
                // pixel centres. A negative weight means the centre lies outside the triangle.
                float w0 = ((ix[1] - pwx) * (iy[2] - pwy) - (ix[2] - pwx) * (iy[1] - pwy)) / area;
                float w1 = ((ix[2] - pwx) * (iy[0] - pwy) - (ix[0] - pwx) * (iy[2] - pwy)) / area;
                float w2 = 1f - w0 - w1;
                if (w0 < 0 || w1 < 0 || w2 < 0) {
                    continue;
                }
                float pz = verts[quad[0] * 5 + 2] * w0 + verts[quad[1] * 5 + 2] * w1 + verts[quad[2] * 5 + 2] * w2;
                int pi = y * resolution + x;
                // An equal depth is rejected, so among coplanar fragments the first drawn wins.
                if (pz <= depth[pi]) {
                    continue;
                }
                float u = value(verts, quad, 3, w0, w1, w2);
                float v = value(verts, quad, 4, w0, w1, w2);
                // UVs are truncated and clamped to the edge with no wrapping. v=0 reads the top
                // row, matching the texture's top-left origin.
                int tx = Math.max(0, Math.min(texW - 1, (int) (u * texW)));
                int ty = Math.max(0, Math.min(texH - 1, (int) (v * texH)));
                int tc = texels[ty * texW + tx];
                int prev = frame[pi];
                float pa = (prev >>> 24) / 255f;
                float sa = 1f;
                int cur = 0;
                // Alpha (shift 24) comes first so that sa is known before the colour channels are
                // mixed.
                for (int sh = 24; sh >= 0; sh -= 8) {
                    float tint = (((ca >>> sh) & 255) * w0 + ((cb >>> sh) & 255) * w1
                            + ((cc >>> sh) & 255) * w2) / 255f;
                    float sc = tint * ((tc >>> sh) & 255) / 255f;
                    if (sh == 24) {
                        sa = sc;
                        continue;
                    }
                    // The stored colour is weighted by its own alpha before mixing.
                    float da = ((prev >>> sh) & 255) / 255f * pa;
                    // Example: pa=1, stored 0.2, source 0.8 with sa 0.5 gives 0.5, and dividing by
                    // max(1, 0.5) leaves 0.5.
                    float out = blend ? da + (sc - da) * sa : sc;
                    // The mixed colour is divided by the stored coverage so the frame holds
                    // straight colour.
                    if (blend && Math.max(pa, sa) > 0f) {
                        out /= Math.max(pa, sa);
                    }
                    cur |= Math.max(0, Math.min(255, Math.round(out * 255f))) << sh;
                }
                // Applies in both modes. A fragment below 0.1 alpha changes neither the frame nor
                // the depth.
                if (sa < 0.1f) {
                    continue; // alpha cutout
                }
                // Opaque drawing stores alpha 255. Blending stores the larger of the existing and
                // source alpha.
                float coverage = blend ? Math.max(pa, sa) : 1f;
                frame[pi] = Math.round(coverage * 255f) << 24 | cur;
                // blended pixels do not write depth
                if (!blend) {
                    depth[pi] = pz;
                }
            }
        }
    }

    /** One vertex element, barycentrically interpolated. */
    private static float value(float[] verts, int[] quad, int offset, float w0, float w1, float w2) {
        // Offset 3 is u and offset 4 is v. The weights sum to 1.
        return verts[quad[0] * 5 + offset] * w0 + verts[quad[1] * 5 + offset] * w1 + verts[quad[2] * 5 + offset] * w2;
    }
}
