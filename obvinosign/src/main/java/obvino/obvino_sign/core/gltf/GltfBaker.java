/*
 * Bakes the lit appearance of transformed, UV-mapped triangles into one wide ARGB image made of up
 * to four equal layers placed side by side. bake first runs prepare on each surface to move
 * positions, normals and tangents through its matrix. It then runs paint, which rasterises each
 * triangle in texture space onto the first layer where it clashes little with earlier triangles;
 * texel shades each pixel from the Input material through GltfLight. Each layer is then dilated
 * and copied into the Result. apply must run afterwards on the same surfaces, because it rewrites
 * the corner UVs that bake reads.
 */
package obvino.obvino_sign.core.gltf;

import java.util.ArrayList;
import java.util.List;

/** Bakes the shaded material of UV-mapped primitives into side-by-side ARGB texture layers. */
final class GltfBaker {
    /**
     * Upper bound on layers; paint fails once a face clashes with all four.
     */
    private static final int MAX_LAYERS = 4;
    /**
     * Fraction of a face's exactly covered pixels that may land on already covered pixels with a
     * differing normal; with 200 inside pixels, up to 20 clashing pixels are allowed.
     */
    private static final float MAX_OVERLAP = 0.1F;
    /**
     * Fraction of a surface's faces that may have near-zero texture area before paint gives up;
     * with 100 faces, two flat faces pass and a third fails.
     */
    private static final float MAX_FLAT = 0.02F;
    /**
     * Number of one-pixel growth passes dilate makes past the covered area.
     */
    private static final int DILATION = 6;
    private final Input input;
    private final int width;
    private final int height;
    private final List<Layer> layers = new ArrayList<>();
    /**
     * Scratch output reused by every texel call for GltfLight.shade, so one baker must not shade
     * from two threads.
     */
    private final float[] shaded = new float[3];
    /**
     * Counters reset and filled by each raster call and read by paint right after it: inside
     * counts pixels whose centres lie inside the face, overlap counts those that clash with an
     * earlier face.
     */
    private int inside;
    private int overlap;

    /**
     * Texture image sampled bilinearly; slot 0 reads it with the baked UVs, a higher slot reads
     * Surface.extraUv[slot - 1], and wrapU/wrapV pick the edge rule per axis.
     */
    static final class Map {
        final int width;
        final int height;
        final int[] argb;
        final int slot;
        final int wrapU;
        final int wrapV;

        Map(int width, int height, int[] argb, int slot, int wrapU, int wrapV) {
            this.width = width;
            this.height = height;
            this.argb = argb;
            this.slot = slot;
            this.wrapU = wrapU;
            this.wrapV = wrapV;
        }

        /**
         * Maps the coordinates to texel space, blends the four nearest texels by the fractional
         * offsets and returns a packed 32-bit colour. For example, u = 0.5 on a width of 4 gives x
         * = 1.5, so texels 1 and 2 are mixed half and half.
         */
        int at(float u, float v) {
            float x = position(u, this.width, this.wrapU);
            float y = position(v, this.height, this.wrapV);
            int x0 = (int) Math.floor(x);
            int y0 = (int) Math.floor(y);
            float tx = x - x0;
            float ty = y - y0;
            int left = index(x0, this.width, this.wrapU);
            int right = index(x0 + 1, this.width, this.wrapU);
            int topRow = index(y0, this.height, this.wrapV) * this.width;
            int bottomRow = index(y0 + 1, this.height, this.wrapV) * this.width;
            int a = this.argb[topRow + left];
            int b = this.argb[topRow + right];
            int c = this.argb[bottomRow + left];
            int d = this.argb[bottomRow + right];
            // Returns at once when all four texels match, which also avoids rounding drift in flat
            // regions.
            if (a == b && a == c && a == d)
                return a;

            int out = 0;
            // Interpolates each 8-bit channel on its own across the top and bottom rows, then
            // between them, rounding by adding 0.5 before truncation.
            for (int shift = 0; shift < 32; shift += 8) {
                float top = ((a >>> shift) & 255) + (((b >>> shift) & 255) - ((a >>> shift) & 255)) * tx;
                float bottom = ((c >>> shift) & 255) + (((d >>> shift) & 255) - ((c >>> shift) & 255)) * tx;
                out |= (((int) (top + (bottom - top) * ty + 0.5F)) & 255) << shift;
            }
            return out;
        }

        /**
         * Subtracting 0.5 puts texel centres at whole numbers. Wrap 0 leaves the value unbounded
         * and relies on index to clamp. Wrap 1 folds it into [0, 1), so 1.25 becomes 0.25. Wrap 2
         * folds it into [0, 2) and reflects the upper half, so 1.25 becomes 0.75.
         */
        private static float position(float value, int length, int wrap) {
            if (wrap == 0)
                return value * length - 0.5F;

            float period = wrap == 2 ? 2.0F : 1.0F;
            value -= (float) Math.floor(value / period) * period;
            if (value > 1.0F)
                value = 2.0F - value;
            return value * length - 0.5F;
        }

        /**
         * With wrap 1 an index one step past either edge comes around from the other side, which
         * is enough because position already folded the value. Every other wrap value clamps to
         * the edge texel.
         */
        private static int index(int value, int length, int wrap) {
            if (wrap == 1)
                return value < 0 ? value + length : value >= length ? value - length : value;
            return value < 0 ? 0 : value >= length ? length - 1 : value;
        }
    }

    static final class Input {
        Map base;
        Map metallicRoughness;
        Map normal;
        Map occlusion;
        Map emissive;
        float[] baseFactor = {1.0F, 1.0F, 1.0F, 1.0F};
        float[] emissiveFactor = {0.0F, 0.0F, 0.0F};
        float metallic = 1.0F;
        float roughness = 1.0F;
        float normalScale = 1.0F;
        float occlusionStrength = 1.0F;
        /**
         * 0 forces alpha to 1, 1 turns alpha into 0 or 1 against alphaCutoff, and any other value
         * keeps the blended alpha.
         */
        int alphaMode;
        float alphaCutoff = 0.5F;
    }

    /**
     * One primitive placed by a column-major 4x4 matrix (translation in elements 12 to 14); the
     * mutable fields stay empty until prepare fills them.
     */
    static final class Surface {
        final GltfModel.Primitive primitive;
        final float[] matrix;
        final float[][] extraUv;
        /**
         * World-space copies per vertex, three floats each; normals is null without source
         * normals, and tangents is null unless both source normals and source tangents exist.
         */
        float[] positions;
        float[] normals;
        float[] tangents;
        /**
         * -1 when the matrix mirrors space (negative 3x3 determinant), otherwise 1; it flips
         * normals and tangent handedness.
         */
        float sign;
        /**
         * Layer index chosen for each triangle; faces skipped as flat keep 0.
         */
        int[] layers;

        Surface(GltfModel.Primitive primitive, float[] matrix, float[][] extraUv) {
            this.primitive = primitive;
            this.matrix = matrix;
            this.extraUv = extraUv;
        }
    }

    /**
     * Holds pixels of width * layers columns by height rows, with layer k occupying columns k *
     * width up to (k + 1) * width.
     */
    static final class Result {
        int[] pixels;
        int layers;
    }

    private static final class Layer {
        final int[] pixels;
        /**
         * Packed normal of the first face that exactly covered each pixel, used to judge whether a
         * later face clashes there.
         */
        final int[] owner;
        /**
         * Set only for pixels whose centre lies inside a written face; pixels filled only inside
         * the edge margin stay false, so later faces and dilation may replace them.
         */
        final boolean[] covered;

        Layer(int size) {
            this.pixels = new int[size];
            this.owner = new int[size];
            this.covered = new boolean[size];
        }
    }

    private GltfBaker(Input input, int width, int height) {
        this.input = input;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null when any surface fails to paint or nothing was painted; the surfaces' layers
     * arrays are still filled and are needed by apply.
     */
    static Result bake(Input input, List<Surface> surfaces, int width, int height) {
        GltfBaker baker = new GltfBaker(input, width, height);
        for (Surface surface : surfaces) {
            baker.prepare(surface);
            if (!baker.paint(surface)) return null;
        }

        if (baker.layers.isEmpty()) return null;
        int layerCount = baker.layers.size();
        Result result = new Result();
        result.layers = layerCount;
        // Rows are interleaved so each output row holds that row of every layer; for width 4 and
        // two layers, row y of layer 1 starts at y * 8 + 4.
        result.pixels = new int[width * layerCount * height];
        for (int layer = 0; layer < layerCount; layer++) {
            Layer source = baker.layers.get(layer);
            // Dilation edits the layer's own pixels before copying, spreading edge colour into
            // empty texels.
            dilate(source.pixels, source.covered, width, height);
            for (int y = 0; y < height; y++)
                System.arraycopy(source.pixels, y * width, result.pixels,
                        y * width * layerCount + layer * width, width);
        }
        return result;
    }

    /**
     * Rewrites only the U coordinate in place, so it must follow bake and be called once. With u =
     * 0.5 on layer 1 of 2, the new u is (0.5 + 1) / 2 = 0.75, the middle of the second column.
     */
    static void apply(List<Surface> surfaces, int layers) {
        for (Surface surface : surfaces) {
            float[] uv = surface.primitive.cornerUv;
            for (int face = 0; face < surface.layers.length; face++) {
                for (int corner = 0; corner < 3; corner++) {
                    int index = (face * 3 + corner) * 2;
                    uv[index] = (uv[index] + surface.layers[face]) / layers;
                }
            }
        }
    }

    private void prepare(Surface surface) {
        GltfModel.Primitive primitive = surface.primitive;
        float[] matrix = surface.matrix;
        float[] normalMatrix = new float[9];
        Mat4.normalMatrix(matrix, normalMatrix);
        // A mirroring matrix would reverse the winding-based normal; multiplying by this sign
        // keeps normals on the same side.
        float sign = Mat4.determinant3(matrix) < 0.0F ? -1.0F : 1.0F;
        int vertices = primitive.vertexCount;
        surface.sign = sign;
        surface.positions = new float[vertices * 3];
        surface.normals = primitive.normals == null ? null : new float[vertices * 3];
        // Tangents are only transformed when normals exist, because the shader needs both to build
        // a frame.
        surface.tangents = primitive.tangents == null || surface.normals == null ? null : new float[vertices * 3];
        surface.layers = new int[primitive.indices.length / 3];

        for (int vertex = 0; vertex < vertices; vertex++) {
            float x = primitive.positions[vertex * 3];
            float y = primitive.positions[vertex * 3 + 1];
            float z = primitive.positions[vertex * 3 + 2];
            // Full affine transform for positions; tangents below use only the 3x3 part because
            // they are directions, and they are left unnormalised since raster orthonormalises
            // them per pixel.
            surface.positions[vertex * 3] = matrix[0] * x + matrix[4] * y + matrix[8] * z + matrix[12];
            surface.positions[vertex * 3 + 1] = matrix[1] * x + matrix[5] * y + matrix[9] * z + matrix[13];
            surface.positions[vertex * 3 + 2] = matrix[2] * x + matrix[6] * y + matrix[10] * z + matrix[14];
            if (surface.normals != null) {
                x = primitive.normals[vertex * 3];
                y = primitive.normals[vertex * 3 + 1];
                z = primitive.normals[vertex * 3 + 2];
                // Normals use the separate normal matrix so non-uniform scale keeps them
                // perpendicular, then the mirror sign, then unit length.
                surface.normals[vertex * 3] = (normalMatrix[0] * x + normalMatrix[3] * y + normalMatrix[6] * z) * sign;
                surface.normals[vertex * 3 + 1] =
                        (normalMatrix[1] * x + normalMatrix[4] * y + normalMatrix[7] * z) * sign;
                surface.normals[vertex * 3 + 2] =
                        (normalMatrix[2] * x + normalMatrix[5] * y + normalMatrix[8] * z) * sign;
                normalize(surface.normals, vertex * 3);
            }
            if (surface.tangents != null) {
                x = primitive.tangents[vertex * 4];
                y = primitive.tangents[vertex * 4 + 1];
                z = primitive.tangents[vertex * 4 + 2];
                surface.tangents[vertex * 3] = matrix[0] * x + matrix[4] * y + matrix[8] * z;
                surface.tangents[vertex * 3 + 1] = matrix[1] * x + matrix[5] * y + matrix[9] * z;
                surface.tangents[vertex * 3 + 2] = matrix[2] * x + matrix[6] * y + matrix[10] * z;
            }
        }
    }

    /**
     * Returns false when too many faces are flat in texture space, or when a face clashes with all
     * MAX_LAYERS layers; either failure makes bake return null.
     */
    private boolean paint(Surface surface) {
        int faces = surface.layers.length;
        float[] uv = surface.primitive.cornerUv;
        int invalid = 0;
        for (int face = 0; face < faces; face++) {
            int offset = face * 6;
            // Twice the signed triangle area in pixels, from the cross product of the two UV edges
            // scaled to the layer size.
            float area = (uv[offset + 2] - uv[offset]) * width * (uv[offset + 5] - uv[offset + 1]) * height -
                    (uv[offset + 4] - uv[offset]) * width * (uv[offset + 3] - uv[offset + 1]) * height;
            // The negated comparison also treats a NaN area as flat.
            if (!(Math.abs(area) > 0.000001F)) {
                if (++invalid > faces * MAX_FLAT) return false;
                continue;
            }
            // Use the first layer where this face overlaps little of what is already painted.
            int chosen = -1;
            for (int layer = 0; layer < MAX_LAYERS; layer++) {
                // Reaching the current layer count means no existing layer fit, so a fresh, empty
                // layer is chosen.
                if (layer == layers.size()) {
                    chosen = layer;
                    break;
                }
                raster(surface, face, layers.get(layer), false);
                // Dry run: raster with write false only counts inside and overlap. A face with no
                // inside pixels has overlap 0 and fits the first layer.
                if (overlap <= inside * MAX_OVERLAP) {
                    chosen = layer;
                    break;
                }
            }
            if (chosen < 0) return false;
            if (chosen == layers.size()) layers.add(new Layer(width * height));
            surface.layers[face] = chosen;
            // Second pass paints the chosen layer and claims its uncovered inside pixels.
            raster(surface, face, layers.get(chosen), true);
        }
        return true;
    }

    /**
     * Scans the face's pixel bounding box, computes barycentric weights per pixel centre, tracks
     * coverage against the layer and, when write is true, stores the shaded colour. Vertex
     * attributes come from indices, while UVs are stored per corner.
     */
    private void raster(Surface surface, int face, Layer layer, boolean write) {
        // Reset first, so a degenerate face that returns early reports zero inside and zero
        // overlap.
        inside = 0;
        overlap = 0;
        GltfModel.Primitive primitive = surface.primitive;
        float[] positions = surface.positions;
        float[] normals = surface.normals;
        float[] tangents = surface.tangents;
        float det = surface.sign;
        int corner = face * 3;
        int va = primitive.indices[corner];
        int vb = primitive.indices[corner + 1];
        int vc = primitive.indices[corner + 2];
        float[] uv = primitive.cornerUv;
        float u0 = uv[corner * 2];
        float v0 = uv[corner * 2 + 1];
        float u1 = uv[corner * 2 + 2];
        float v1 = uv[corner * 2 + 3];
        float u2 = uv[corner * 2 + 4];
        float v2 = uv[corner * 2 + 5];
        float x0 = u0 * width;
        float y0 = v0 * height;
        float x1 = u1 * width;
        float y1 = v1 * height;
        float x2 = u2 * width;
        float y2 = v2 * height;
        // Twice the signed pixel-space area; its sign follows the UV winding, and dividing by it
        // keeps barycentrics correct for either winding.
        float area = (x1 - x0) * (y2 - y0) - (x2 - x0) * (y1 - y0);
        if (area == 0.0F || Float.isNaN(area)) return;

        float ax = positions[vb * 3] - positions[va * 3];
        float ay = positions[vb * 3 + 1] - positions[va * 3 + 1];
        float az = positions[vb * 3 + 2] - positions[va * 3 + 2];
        float bx = positions[vc * 3] - positions[va * 3];
        float by = positions[vc * 3 + 1] - positions[va * 3 + 1];
        float bz = positions[vc * 3 + 2] - positions[va * 3 + 2];
        // Face normal from the cross product of the world edges, flipped by the mirror sign; it is
        // the fallback when vertex normals are absent.
        float geometricX = (ay * bz - az * by) * det;
        float geometricY = (az * bx - ax * bz) * det;
        float geometricZ = (ax * by - ay * bx) * det;
        float geometricLength = (float) Math.sqrt(
                geometricX * geometricX + geometricY * geometricY + geometricZ * geometricZ);
        if (geometricLength == 0.0F) return;
        geometricX /= geometricLength;
        geometricY /= geometricLength;
        geometricZ /= geometricLength;

        // Tangent frames follow the UV set the normal map samples, so a normal map on an extra
        // slot derives its fallback tangent from that set.
        float[] bumpUv = input.normal != null && input.normal.slot > 0 && surface.extraUv != null ?
                surface.extraUv[input.normal.slot - 1] : uv;
        float dudx = bumpUv[corner * 2 + 2] - bumpUv[corner * 2];
        float dvdx = bumpUv[corner * 2 + 3] - bumpUv[corner * 2 + 1];
        float dudy = bumpUv[corner * 2 + 4] - bumpUv[corner * 2];
        float dvdy = bumpUv[corner * 2 + 5] - bumpUv[corner * 2 + 1];
        float uvArea = dudx * dvdy - dudy * dvdx;
        float geometricTx = 0.0F;
        float geometricTy = 0.0F;
        float geometricTz = 0.0F;
        // Solves the UV-gradient equations for the world direction along which U grows; left zero
        // when the UVs are degenerate, which later skips normal mapping.
        if (uvArea != 0.0F) {
            geometricTx = (ax * dvdy - bx * dvdx) / uvArea;
            geometricTy = (ay * dvdy - by * dvdx) / uvArea;
            geometricTz = (az * dvdy - bz * dvdx) / uvArea;
        }
        // Fallback handedness from the UV winding, used with the derived tangent.
        float geometricHand = uvArea < 0.0F ? 1.0F : -1.0F;

        // Pixel centres sit at index + 0.5, so 0.5 is subtracted before rounding outward; the box
        // is clamped to the layer.
        int minX = Math.max(0, (int) Math.floor(Math.min(x0, Math.min(x1, x2)) - 0.5F));
        int maxX = Math.min(width - 1, (int) Math.ceil(Math.max(x0, Math.max(x1, x2)) - 0.5F));
        int minY = Math.max(0, (int) Math.floor(Math.min(y0, Math.min(y1, y2)) - 0.5F));
        int maxY = Math.min(height - 1, (int) Math.ceil(Math.max(y0, Math.max(y1, y2)) - 0.5F));
        // Barycentric slack of about half a pixel: edge lengths over area. A 10 by 10 right
        // triangle has area 100 and edges summing 20, giving 0.1.
        float edge = 0.5F / Math.max(1.0F, Math.abs(area)) *
                (Math.abs(x1 - x0) + Math.abs(x2 - x0) + Math.abs(y1 - y0) + Math.abs(y2 - y0));

        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                float px = x + 0.5F;
                float py = y + 0.5F;
                float wa = ((x1 - px) * (y2 - py) - (x2 - px) * (y1 - py)) / area;
                float wb = ((x2 - px) * (y0 - py) - (x0 - px) * (y2 - py)) / area;
                float wc = 1.0F - wa - wb;
                // Pixels beyond the slack are skipped; those within it are the thin margin around
                // the face.
                if (wa < -edge || wb < -edge || wc < -edge) continue;

                boolean exact = wa >= 0.0F && wb >= 0.0F && wc >= 0.0F;
                int index = y * width + x;
                // Margin pixels are painted only on a write pass, and only where no face already
                // claims the pixel.
                if (!exact && (!write || layer.covered[index])) continue;

                float nx = geometricX;
                float ny = geometricY;
                float nz = geometricZ;
                if (normals != null) {
                    float ix = normals[va * 3] * wa + normals[vb * 3] * wb + normals[vc * 3] * wc;
                    float iy = normals[va * 3 + 1] * wa + normals[vb * 3 + 1] * wb + normals[vc * 3 + 1] * wc;
                    float iz = normals[va * 3 + 2] * wa + normals[vb * 3 + 2] * wb + normals[vc * 3 + 2] * wc;
                    float length = (float) Math.sqrt(ix * ix + iy * iy + iz * iz);
                    if (length > 0.0F) {
                        nx = ix / length;
                        ny = iy / length;
                        nz = iz / length;
                    }
                }
                // Only centres truly inside the face count toward inside and overlap, so margin
                // pixels never cause a clash.
                if (exact) {
                    inside++;
                    if (layer.covered[index]) {
                        // Owner normals are packed as three 10-bit components.
                        int other = layer.owner[index];
                        // Each component maps 0..1022 back to about -1..1.
                        float ox = ((other >> 20) & 1023) / 511.0F - 1.0F;
                        float oy = ((other >> 10) & 1023) / 511.0F - 1.0F;
                        float oz = (other & 1023) / 511.0F - 1.0F;
                        // Normals more than roughly 45 degrees apart count as a clash, so
                        // neighbouring faces of a smooth or flat area can share pixels.
                        if (ox * nx + oy * ny + oz * nz < 0.70F) overlap++;
                    } else if (write) {
                        layer.covered[index] = true;
                        // Stores (n + 1) * 511 per component, so the normal (0, 0, 1) packs as
                        // 511, 511 and 1022.
                        layer.owner[index] = (Math.round((nx + 1.0F) * 511.0F) << 20) |
                                (Math.round((ny + 1.0F) * 511.0F) << 10) | Math.round((nz + 1.0F) * 511.0F);
                    }
                }
                // Dry runs stop here, after counting, without shading.
                if (!write) continue;

                // The pixel centre as a coordinate in the main UV set, which is also where the
                // base UVs interpolate to.
                float u = px / width;
                float v = py / height;
                if (input.normal != null) {
                    float tx;
                    float ty;
                    float tz;
                    float handedness;
                    if (tangents != null) {
                        tx = tangents[va * 3] * wa + tangents[vb * 3] * wb + tangents[vc * 3] * wc;
                        ty = tangents[va * 3 + 1] * wa + tangents[vb * 3 + 1] * wb + tangents[vc * 3 + 1] * wc;
                        tz = tangents[va * 3 + 2] * wa + tangents[vb * 3 + 2] * wb + tangents[vc * 3 + 2] * wc;
                        // The w sign of vertex a alone sets handedness for the whole face, flipped
                        // again on mirrored surfaces.
                        handedness = primitive.tangents[va * 4 + 3] < 0.0F ? -det : det;
                    } else {
                        tx = geometricTx;
                        ty = geometricTy;
                        tz = geometricTz;
                        handedness = geometricHand;
                    }

                    // Gram-Schmidt step: strips the tangent's normal component; a tangent parallel
                    // to the normal, or zero, leaves the shading normal unchanged.
                    float tangentDot = tx * nx + ty * ny + tz * nz;
                    tx -= nx * tangentDot;
                    ty -= ny * tangentDot;
                    tz -= nz * tangentDot;
                    float tangentLength = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
                    if (tangentLength > 1.0E-12F) {
                        tx /= tangentLength;
                        ty /= tangentLength;
                        tz /= tangentLength;
                        // Bitangent as normal cross tangent, with its direction set by handedness.
                        float cx = (ny * tz - nz * ty) * handedness;
                        float cy = (nz * tx - nx * tz) * handedness;
                        float cz = (nx * ty - ny * tx) * handedness;
                        int normal = sample(input.normal, surface, corner, u, v, wa, wb, wc);
                        // Red and green give the tangent and bitangent parts scaled by
                        // normalScale, and blue gives the normal part; a byte of 255 becomes 1.0
                        // and 0 becomes -1.0.
                        float mapX = (((normal >> 16) & 255) / 127.5F - 1.0F) * input.normalScale;
                        float mapY = (((normal >> 8) & 255) / 127.5F - 1.0F) * input.normalScale;
                        float mapZ = (normal & 255) / 127.5F - 1.0F;
                        float rx = tx * mapX + cx * mapY + nx * mapZ;
                        float ry = ty * mapX + cy * mapY + ny * mapZ;
                        float rz = tz * mapX + cz * mapY + nz * mapZ;
                        float shadingLength = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
                        if (shadingLength > 0.0F) {
                            nx = rx / shadingLength;
                            ny = ry / shadingLength;
                            nz = rz / shadingLength;
                        }
                    }
                }
                // Written pixels are overwritten by later faces even where covered, while owner
                // keeps the first face's normal.
                layer.pixels[index] = texel(surface, corner, u, v, wa, wb, wc, nx, ny, nz);
            }
        }
    }

    /**
     * Main-UV maps read at the pixel's (u, v); extra-slot maps interpolate that slot's corner UVs
     * with the same barycentric weights.
     */
    private static int sample(Map map, Surface surface, int corner, float u, float v, float wa, float wb, float wc) {
        if (map.slot == 0 || surface.extraUv == null) return map.at(u, v);
        float[] uv = surface.extraUv[map.slot - 1];
        int head = corner * 2;
        return map.at(uv[head] * wa + uv[head + 2] * wb + uv[head + 4] * wc,
                uv[head + 1] * wa + uv[head + 3] * wb + uv[head + 5] * wc);
    }

    /**
     * Builds the shaded colour for one pixel: factors times sampled textures, lighting through
     * GltfLight.shade, emission added afterwards, then alpha handled by mode and packed as ARGB.
     */
    private int texel(Surface surface, int corner, float u, float v, float wa, float wb, float wc,
                      float nx, float ny, float nz) {
        float red = input.baseFactor[0];
        float green = input.baseFactor[1];
        float blue = input.baseFactor[2];
        float alpha = input.baseFactor[3];
        if (input.base != null) {
            int pixel = sample(input.base, surface, corner, u, v, wa, wb, wc);
            // Each colour byte goes through GltfLight.toLinear before the factor multiplies it;
            // alpha is scaled linearly from its top byte.
            red *= GltfLight.toLinear(pixel >> 16);
            green *= GltfLight.toLinear(pixel >> 8);
            blue *= GltfLight.toLinear(pixel);
            alpha *= (pixel >>> 24) / 255.0F;
        }

        float metallic = input.metallic;
        float roughness = input.roughness;
        if (input.metallicRoughness != null) {
            int pixel = sample(input.metallicRoughness, surface, corner, u, v, wa, wb, wc);
            // Roughness comes from the green byte and metallic from the blue byte, each scaling
            // its factor.
            roughness *= ((pixel >> 8) & 255) / 255.0F;
            metallic *= (pixel & 255) / 255.0F;
        }

        float occlusion = 1.0F;
        if (input.occlusion != null) {
            int pixel = sample(input.occlusion, surface, corner, u, v, wa, wb, wc);
            // Blends toward the red byte by occlusionStrength: strength 0 gives 1, strength 1
            // gives the byte over 255, and a byte of 128 at strength 0.5 gives about 0.75.
            occlusion = 1.0F + input.occlusionStrength * (((pixel >> 16) & 255) / 255.0F - 1.0F);
        }

        // Shading happens before emission so emitted light is not darkened by occlusion or
        // lighting.
        GltfLight.shade(red, green, blue, metallic, roughness, nx, ny, nz, occlusion, shaded);
        red = shaded[0];
        green = shaded[1];
        blue = shaded[2];

        // With no emissive map the factor is added as a constant colour.
        if (input.emissive != null) {
            int pixel = sample(input.emissive, surface, corner, u, v, wa, wb, wc);
            red += GltfLight.toLinear(pixel >> 16) * input.emissiveFactor[0];
            green += GltfLight.toLinear(pixel >> 8) * input.emissiveFactor[1];
            blue += GltfLight.toLinear(pixel) * input.emissiveFactor[2];
        } else {
            red += input.emissiveFactor[0];
            green += input.emissiveFactor[1];
            blue += input.emissiveFactor[2];
        }

        if (input.alphaMode == 0) alpha = 1.0F;
        else if (input.alphaMode == 1) alpha = alpha >= input.alphaCutoff ? 1.0F : 0.0F;
        // Alpha is clamped to a byte, while colour channels go through GltfLight.toDisplay.
        int outAlpha = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        return (outAlpha << 24) | (GltfLight.toDisplay(red) << 16) |
                (GltfLight.toDisplay(green) << 8) | GltfLight.toDisplay(blue);
    }

    /**
     * Leaves zero-length vectors as they are rather than dividing by zero.
     */
    private static void normalize(float[] values, int offset) {
        float length = (float) Math.sqrt(
                values[offset] * values[offset] + values[offset + 1] * values[offset + 1] +
                        values[offset + 2] * values[offset + 2]);
        if (length <= 0.0F) return;
        values[offset] /= length;
        values[offset + 1] /= length;
        values[offset + 2] /= length;
    }

    /**
     * Grows the covered area one pixel per pass, giving an uncovered pixel the colour of its first
     * covered neighbour, checked left, right, up, then down. A pixel three steps from coverage is
     * filled on pass three.
     */
    private static void dilate(int[] pixels, boolean[] covered, int width, int height) {
        boolean[] current = covered;
        for (int pass = 0; pass < DILATION; pass++) {
            // Works on a copy so the layer's covered array is not changed and so pixels filled
            // this pass do not feed others in the same pass.
            boolean[] next = current.clone();
            boolean changed = false;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = y * width + x;
                    if (current[index]) continue;
                    int source = -1;
                    if (x > 0 && current[index - 1]) source = index - 1;
                    else if (x < width - 1 && current[index + 1]) source = index + 1;
                    else if (y > 0 && current[index - width]) source = index - width;
                    else if (y < height - 1 && current[index + width]) source = index + width;
                    if (source < 0) continue;
                    pixels[index] = pixels[source];
                    next[index] = true;
                    changed = true;
                }
            }
            current = next;
            // Stops early once a pass fills nothing, such as when the layer is fully covered.
            if (!changed) break;
        }
    }
}
