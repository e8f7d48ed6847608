/*
 * Parses glTF JSON or binary GLB content into a GltfModel, failing with an IOException on
 * malformed, unsupported or oversized input. read() resolves buffers from the GLB binary chunk,
 * data: URIs or the Resources callback. It then drafts every material into a factor-multiplied
 * texture cell and reads the meshes, giving each primitive per-corner UVs for its material's
 * mapping. Nodes, skins and animations follow. Each used material's cell is then tiled to cover
 * its UVs, or baked through GltfBaker, and appended to a texture list that starts with a white 1x1
 * cell. Materials must be drafted before meshes, and nodes read before skins and animations,
 * because each later step reads state the earlier one filled in.
 */
package obvino.obvino_sign.core.gltf;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import obvino.obvino_sign.core.util.Json;

/** Loads .gltf/.glb into a {@link GltfModel}. */
public final class GltfLoader {

    /** Resolves external buffer and image URIs. */
    public interface Resources {
        /**
         * Returns the raw bytes for a buffer or image URI that is not a data: URI; resource()
         * calls it only when a Resources object was given.
         */
        byte[] load(String uri) throws IOException;
    }

    /** Triangle cap — a single sign model beyond this is invalid input. */
    public static final int MAX_TRIANGLES = 150_000;

    /** Safety caps so a hostile model can neither blow the atlas nor trigger enormous allocations. */
    private static final int MAX_TEXTURE_SIZE = 2048;
    /**
     * Bounds both the tiled width or height that fit() may produce and the width of a baked layer
     * strip, which read() halves until it fits.
     */
    private static final int MAX_TILED_SIZE = 4096;   // cap on a tiled/atlas texture's total size
    private static final int MAX_TILES = 16;          // cap on how far a UV may extend per axis
    private static final int MIN_BAKE_SIZE = 256;     // floor so small images still bake detailed maps
    /**
     * Checked before the node array is allocated, so a huge node list fails early.
     */
    private static final int MAX_NODES = 65_536;
    /**
     * Compared with count times components, so 1,000,000 VEC4 elements (4,000,000 values) pass and
     * 2,000,000 VEC4 elements fail.
     */
    private static final int MAX_EMPTY_ACCESSOR = 1 << 22;   // accessor with no bufferView (a large all-zero array)

    /**
     * Magic word and chunk type codes of the GLB container, compared against little-endian ints
     * read from the content.
     */
    private static final int GLB_MAGIC = 0x46546C67;
    private static final int CHUNK_JSON = 0x4E4F534A;
    private static final int CHUNK_BIN = 0x004E4942;
    /**
     * Sampler wrap mode values as glTF stores them; the repeat value is also the default wherever
     * a sampler or its wrapS/wrapT is missing.
     */
    private static final int WRAP_CLAMP = 33071;
    private static final int WRAP_MIRROR = 33648;
    private static final int WRAP_REPEAT = 10497;

    /** Declared but unsupported: loading fails loudly instead of drawing garbage. */
    private static final String[] UNSUPPORTED = {"KHR_draco_mesh_compression", "EXT_meshopt_compression"};

    /** A material's texture mapping. */
    private static final class TexRef {
        /**
         * Index into the textures list, -1 when the material entry has no index; texCoord picks
         * which TEXCOORD_n attribute supplies the UVs.
         */
        int texture;
        int texCoord;
        /**
         * KHR_texture_transform values; the defaults are the identity transform, so a plain
         * reference leaves UVs unchanged.
         */
        float offsetX, offsetY, rotation;
        float scaleX = 1, scaleY = 1;
        /**
         * Repeat is assumed unless texRef() finds a sampler with explicit wrap modes.
         */
        int wrapS = 10497, wrapT = 10497;

        /** True when this mapping samples the same UV set with the same transform and tiling. */
        boolean sameMapping(TexRef other) {
            // The texture index is deliberately not compared: two different images sampled with
            // the same UV set, transform and wrap modes can share the cell's UVs. Floats are
            // compared exactly, so transforms must match bit for bit.
            return texCoord == other.texCoord
                    && offsetX == other.offsetX && offsetY == other.offsetY && rotation == other.rotation
                    && scaleX == other.scaleX && scaleY == other.scaleY
                    && wrapS == other.wrapS && wrapT == other.wrapT;
        }
    }

    /** Material under construction during parsing. */
    private static final class Draft {
        /**
         * The finished material handed to the model; read() copies it into model.materials whether
         * or not any primitive uses it.
         */
        final GltfModel.Material material = new GltfModel.Material();
        /**
         * Null when no referenced image decoded, in which case the material is a flat colour drawn
         * from the white atlas cell.
         */
        TexRef mapping;                        // primary mapping shared by the cell's maps
        int width, height;                     // primary cell texture
        /**
         * Row-major ARGB, width times height; replaced by the baked layer strip when baking
         * succeeds.
         */
        int[] pixels;                          // primary, factor-multiplied
        final List<GltfModel.Primitive> primitives = new ArrayList<>();
        /**
         * Non-null only for lit materials with maps that cannot be folded into the cell; read()
         * bakes just when the cell needs no tiling.
         */
        GltfBaker.Input bake;                  // set when detailed PBR maps need baking
        /**
         * Size of one baked layer: the largest base, normal, metallic-roughness or emissive image,
         * then doubled up to MIN_BAKE_SIZE.
         */
        int bakeWidth, bakeHeight;
        /**
         * Entry i is served by UV set i + 1, because UV set 0 is always the primary mapping.
         */
        final List<TexRef> extraRefs = new ArrayList<>();   // maps with their own UV set / transform
        /**
         * Keyed by primitive identity; each value holds one per-corner UV array per extraRefs
         * entry, in the same order.
         */
        final Map<GltfModel.Primitive, float[][]> extraUv = new IdentityHashMap<>();
    }

    /** A decoded image, shared across materials that use it. */
    private static final class Pixels {
        final int width, height;
        /**
         * Row-major ARGB samples, argb[y * width + x], as returned by BufferedImage.getRGB.
         */
        final int[] argb;

        Pixels(int width, int height, int[] argb) {
            this.width = width;
            this.height = height;
            this.argb = argb;
        }
    }

    /** True when the content is a GLB rather than JSON. */
    public static boolean isGlb(byte[] head, int length) {
        // Checks only the first four bytes; length lets callers pass a partly filled header
        // buffer, and fewer than four bytes never match.
        return length >= 4 && head[0] == 'g' && head[1] == 'l' && head[2] == 'T' && head[3] == 'F';
    }

    /** True when the content looks like JSON (after an optional UTF-8 BOM). */
    public static boolean looksLikeJson(byte[] head, int length) {
        // Skips an optional UTF-8 byte-order mark and then spaces, tabs and line breaks; the first
        // remaining byte must be an opening brace. Empty or all-whitespace input returns false.
        int i = 0;
        if (length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            i = 3;
        }
        while (i < length && (head[i] == ' ' || head[i] == '\t' || head[i] == '\n' || head[i] == '\r')) {
            i++;
        }
        return i < length && head[i] == '{';
    }

    /**
     * Every RuntimeException raised while reading becomes an IOException. This covers out-of-range
     * list indices taken from bad JSON and failures inside GltfBaker, so callers handle one
     * failure type.
     */
    public static GltfModel load(byte[] content, Resources resources) throws IOException {
        try {
            return new GltfLoader(resources).read(content);
        } catch (RuntimeException e) {
            throw new IOException("Invalid glTF: " + e, e);
        }
    }

    private final Resources resources;
    /**
     * Per-load state: root and the lists below are set by read(), glbBinary by readGlb(), buffers
     * by readBuffers(); the image cache is indexed like imageList.
     */
    private Map<String, Object> root;
    private byte[] glbBinary;
    private byte[][] buffers;
    private List<Object> bufferViews;
    private List<Object> accessors;
    private List<Object> textureList;
    private List<Object> samplerList;
    private List<Object> imageList;
    /**
     * images[i] is meaningful only once imageTried[i] is set, so a failed decode cached as null is
     * not retried.
     */
    private Pixels[] images;
    private boolean[] imageTried;

    private GltfLoader(Resources resources) {
        this.resources = resources;
    }

    private GltfModel read(byte[] content) throws IOException {
        String json;
        // Content that does not start with the GLB signature is decoded as UTF-8 JSON, so the Json
        // parser reports anything that is neither.
        if (isGlb(content, content.length)) {
            json = readGlb(content);
        } else {
            json = new String(content, StandardCharsets.UTF_8);
        }
        root = Json.object(Json.parse(json));
        // The presence of the asset key is the only check that the JSON is a glTF document at all.
        if (!root.containsKey("asset")) throw new IOException("Not a glTF file");
        for (Object required : Json.array(root, "extensionsRequired")) {
            for (String unsupported : UNSUPPORTED) {
                if (unsupported.equals(required)) {
                    throw new IOException("Unsupported glTF extension: " + unsupported);
                }
            }
        }

        // These lists are fetched once here and indexed directly later; readBuffers() must run
        // before any accessor or image is read.
        bufferViews = Json.array(root, "bufferViews");
        accessors = Json.array(root, "accessors");
        textureList = Json.array(root, "textures");
        samplerList = Json.array(root, "samplers");
        imageList = Json.array(root, "images");
        images = new Pixels[imageList.size()];
        imageTried = new boolean[imageList.size()];
        readBuffers();

        GltfModel model = new GltfModel();

        // Materials first: primitives need the cell size and mapping.
        List<Object> jsonMaterials = Json.array(root, "materials");
        // The extra last slot is the default material, drafted from Json.object(null). A primitive
        // whose material index is missing or out of range is assigned to it.
        Draft[] drafts = new Draft[jsonMaterials.size() + 1];   // last = default material
        for (int i = 0; i < drafts.length; i++) {
            drafts[i] = draft(i < jsonMaterials.size() ? Json.object(jsonMaterials.get(i))
                                                       : Json.object(null));
        }

        List<Object> jsonMeshes = Json.array(root, "meshes");
        model.meshes = new GltfModel.Mesh[jsonMeshes.size()];
        for (int i = 0; i < model.meshes.length; i++) {
            // mesh() both builds the mesh and registers each primitive with its draft, computing
            // corner UVs from the draft's mapping, so drafts must already be complete.
            model.meshes[i] = mesh(Json.object(jsonMeshes.get(i)), drafts);
        }

        // readNodes() validates mesh indices against model.meshes; readSkins() and
        // readAnimations() validate against model.nodes, so this order is fixed.
        readNodes(model);
        readSkins(model);
        readAnimations(model);

        // Texture atlas: a 1x1 white cell for solid-color materials, then each
        // textured cell (tiled up to what its wrap modes require) or baked PBR map.
        List<GltfModel.Texture> cells = new ArrayList<>();
        // Cell 0 is shared by every solid-colour material: their texture index is 0 and their
        // colour lives in material.color.
        cells.add(new GltfModel.Texture(1, 1, new int[] {0xFFFFFFFF}));
        model.materials = new GltfModel.Material[drafts.length];
        for (int i = 0; i < drafts.length; i++) {
            Draft draft = drafts[i];
            model.materials[i] = draft.material;
            // Materials with no primitives get no cell and keep whatever texture index the
            // Material constructor set.
            if (draft.primitives.isEmpty()) continue;
            if (draft.mapping == null) {
                draft.material.texture = 0;
                continue;
            }
            // fit() rewrites each primitive's cornerUv in place so it addresses the tiled cell. It
            // returns {repeat, tileOffset}, and tile() needs both values to build matching pixels.
            int[] repeatU = fit(draft, 0, draft.mapping.wrapS, draft.width);
            int[] repeatV = fit(draft, 1, draft.mapping.wrapT, draft.height);
            // Only untiled cells are baked.
            if (draft.bake != null && repeatU[0] == 1 && repeatV[0] == 1) {
                // Null when the model is animated or a primitive is morphed, skinned or shared;
                // such materials keep the unbaked cell.
                List<GltfBaker.Surface> surfaces = surfaces(model, draft);
                int bakeWidth = draft.bakeWidth;
                int bakeHeight = draft.bakeHeight;
                GltfBaker.Result baked = surfaces == null ? null
                        : GltfBaker.bake(draft.bake, surfaces, bakeWidth, bakeHeight);
                // Halve the bake size while the layered strip is wider than MAX_TILED_SIZE.
                while (baked != null && bakeWidth * baked.layers > MAX_TILED_SIZE && bakeWidth > 64) {
                    bakeWidth /= 2;
                    bakeHeight = Math.max(1, bakeHeight / 2);
                    baked = GltfBaker.bake(draft.bake, surfaces, bakeWidth, bakeHeight);
                }
                if (baked != null) {
                    // Called only with the final result, after the halving loop, with the layer
                    // count the surfaces must use.
                    GltfBaker.apply(surfaces, baked.layers);
                    draft.pixels = baked.pixels;
                    // The baked strip lays the layers side by side, so the cell becomes layers
                    // times the bake width wide; the material turns unlit because lighting is
                    // already in the pixels.
                    draft.width = bakeWidth * baked.layers;
                    draft.height = bakeHeight;
                    draft.material.unlit = true;   // shading is baked into the texture
                    model.bakedCount++;
                }
            }
            // The material's texture index is the cell's position, taken before the add.
            draft.material.texture = cells.size();
            cells.add(tile(draft, repeatU, repeatV));
        }
        model.textures = cells.toArray(new GltfModel.Texture[0]);

        // Sums indices/3 over every primitive of every node with a mesh; nodes made unreachable in
        // readNodes() already have mesh -1. Example: 99 indices give 33 triangles, or 66 when the
        // material is double-sided.
        long triangles = 0;
        for (GltfModel.Node node : model.nodes) {
            if (node.mesh < 0) continue;
            for (GltfModel.Primitive primitive : model.meshes[node.mesh].primitives) {
                long count = (long) primitive.indices.length / 3;
                triangles += model.materials[primitive.material].doubleSided ? count * 2 : count;
            }
        }
        if (triangles > MAX_TRIANGLES) {
            throw new IOException("Model exceeds safety limits (max " + MAX_TRIANGLES + " triangles)");
        }
        // A model whose only primitives were points, lines or position-less, or whose meshes are
        // all unreachable, ends up here.
        if (triangles == 0) throw new IOException("Model has nothing to draw");
        // The cast cannot overflow because the total is at most MAX_TRIANGLES at this point.
        model.triangleCount = (int) triangles;
        return model;
    }

    /**
     * The 12-byte header holds magic, version and total length; the stored total length is not
     * read. Each chunk is an 8-byte length/type header followed by data padded to 4 bytes. The
     * first JSON and first BIN chunk are kept, and later duplicates and unknown types are skipped.
     * At least 20 bytes are required: the header plus one chunk header.
     */
    private String readGlb(byte[] content) throws IOException {
        ByteBuffer header = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
        if (content.length < 20 || header.getInt(0) != GLB_MAGIC) {
            throw new IOException("Not a GLB file");
        }
        if (header.getInt(4) != 2) {
            throw new IOException("Unsupported GLB version: " + header.getInt(4));
        }
        String json = null;
        int offset = 12;
        while (offset + 8 <= content.length) {
            int length = header.getInt(offset);
            int type = header.getInt(offset + 4);
            offset += 8;
            // The sum is done in long so a huge declared length cannot wrap around and pass the
            // bounds check.
            if (length < 0 || (long) offset + length > content.length) {
                throw new IOException("Truncated GLB");
            }
            if (type == CHUNK_JSON && json == null) {
                json = new String(content, offset, length, StandardCharsets.UTF_8);
            } else if (type == CHUNK_BIN && glbBinary == null) {
                glbBinary = new byte[length];
                System.arraycopy(content, offset, glbBinary, 0, length);
            }
            // Example: a 13-byte chunk advances the offset by 16.
            offset += (length + 3) & ~3;   // chunks are 4-byte aligned
        }
        if (json == null) throw new IOException("GLB has no JSON chunk");
        return json;
    }

    /**
     * A buffer without a uri takes the GLB binary chunk only at index 0; any other such buffer
     * becomes an empty array, so every accessor into it fails the range check.
     */
    private void readBuffers() throws IOException {
        List<Object> listed = Json.array(root, "buffers");
        buffers = new byte[listed.size()][];
        for (int i = 0; i < buffers.length; i++) {
            String uri = Json.string(Json.object(listed.get(i)), "uri", null);
            if (uri == null) {
                buffers[i] = (glbBinary != null && i == 0) ? glbBinary : new byte[0];
            } else {
                buffers[i] = resource(uri);
            }
        }
    }

    private byte[] resource(String uri) throws IOException {
        return resource(uri, resources);
    }

    /** Resolves a buffer/image URI: a data: URI in-place, anything else through `resources`. */
    static byte[] resource(String uri, Resources resources) throws IOException {
        if (uri.startsWith("data:")) {
            int comma = uri.indexOf(',');
            if (comma < 0) throw new IOException("Invalid data URI");
            String payload = uri.substring(comma + 1);
            if (uri.substring(0, comma).endsWith(";base64")) {
                try {
                    return Base64.getMimeDecoder().decode(payload);
                } catch (IllegalArgumentException e) {
                    throw new IOException("Invalid data URI", e);
                }
            }
            return payload.getBytes(StandardCharsets.UTF_8);
        }
        if (resources == null) throw new IOException("External resource is not available: " + uri);
        return resources.load(uri);
    }

    /**
     * Number of scalar components per accessor element; MAT2 has four components like VEC4.
     */
    private static int componentCount(String type) throws IOException {
        if ("SCALAR".equals(type)) return 1;
        if ("VEC2".equals(type)) return 2;
        if ("VEC3".equals(type)) return 3;
        if ("VEC4".equals(type) || "MAT2".equals(type)) return 4;
        if ("MAT3".equals(type)) return 9;
        if ("MAT4".equals(type)) return 16;
        throw new IOException("Unknown accessor type: " + type);
    }

    /**
     * Byte size of one component: 1 for the byte types, 2 for the short types, 4 for UNSIGNED_INT
     * and FLOAT.
     */
    private static int componentSize(int componentType) throws IOException {
        switch (componentType) {
            case 5120, 5121 -> {
                return 1;
            }
            case 5122, 5123 -> {
                return 2;
            }
            case 5125, 5126 -> {
                return 4;
            }
            default -> throw new IOException("Unknown component type: " + componentType);
        }
    }

    /** One component as a double: floats raw, normalized ints scaled, others as integers. */
    private static double component(ByteBuffer buffer, int offset, int componentType, boolean normalized) {
        switch (componentType) {
            case 5120: {   // BYTE
                int value = buffer.get(offset);
                return normalized ? Math.max(value / 127.0, -1.0) : value;
            }
            case 5121: {   // UNSIGNED_BYTE
                int value = buffer.get(offset) & 0xFF;
                return normalized ? value / 255.0 : value;
            }
            case 5122: {   // SHORT
                int value = buffer.getShort(offset);
                return normalized ? Math.max(value / 32767.0, -1.0) : value;
            }
            case 5123: {   // UNSIGNED_SHORT
                int value = buffer.getShort(offset) & 0xFFFF;
                return normalized ? value / 65535.0 : value;
            }
            case 5125:     // UNSIGNED_INT (never normalized)
                return buffer.getInt(offset) & 0xFFFFFFFFL;
            default:       // FLOAT
                return buffer.getFloat(offset);
        }
    }

    /** Unpacks `count` elements (components wide) from a bufferView into `out`. */
    private void readView(int view, int offset, int componentType, boolean normalized,
                          int components, int count, double[] out) throws IOException {
        // Decodes elements from a bufferView into out, which the caller has sized to count times
        // components. The offset is relative to the view's own byteOffset.
        Map<String, Object> viewInfo = Json.object(bufferViews.get(view));
        // EXT_meshopt_compression replaces the bufferView bytes with a compressed
        // stream that this loader cannot decode — refuse instead of reading garbage.
        if (Json.object(viewInfo, "extensions").containsKey("EXT_meshopt_compression")) {
            throw new IOException("Unsupported glTF extension: EXT_meshopt_compression");
        }
        byte[] buffer = buffers[Json.integer(viewInfo, "buffer", 0)];
        int viewOffset = Json.integer(viewInfo, "byteOffset", 0);
        int viewLength = Json.integer(viewInfo, "byteLength", 0);

        int size = componentSize(componentType);
        int elementSize = size * components;
        // A missing or zero byteStride means tightly packed elements, one element size apart.
        int stride = Json.integer(viewInfo, "byteStride", 0);
        if (stride <= 0) stride = elementSize;

        long start = (long) viewOffset + offset;
        // end is one past the last byte read. Example: start 4, count 3, stride 12, element size 8
        // gives 4 + 24 + 8 = 36, which must fit both the view and the buffer.
        long end = count == 0 ? start : start + (long) (count - 1) * stride + elementSize;
        if (viewOffset < 0 || offset < 0 || end > (long) viewOffset + viewLength || end > buffer.length) {
            throw new IOException("Accessor is out of range");
        }
        ByteBuffer bytes = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            // The int cast is safe because end was checked against the buffer length.
            int base = (int) start + i * stride;
            for (int c = 0; c < components; c++) {
                out[i * components + c] = component(bytes, base + c * size, componentType, normalized);
            }
        }
    }

    /**
     * Reads only accessor metadata, without decoding data.
     */
    private int accessorCount(int index) {
        return Json.integer(Json.object(accessors.get(index)), "count", 0);
    }

    private int accessorComponents(int index) throws IOException {
        return componentCount(Json.string(Json.object(accessors.get(index)), "type", "SCALAR"));
    }

    /**
     * Decodes an accessor into doubles, count times components long. A view-backed accessor is
     * decoded by readView(); one without a view starts as zeros. Sparse replacement values are
     * then written over the listed elements.
     */
    private double[] accessor(int index) throws IOException {
        Map<String, Object> info = Json.object(accessors.get(index));
        int count = Json.integer(info, "count", 0);
        int components = componentCount(Json.string(info, "type", "SCALAR"));
        int componentType = Json.integer(info, "componentType", 5126);
        boolean normalized = Json.bool(info, "normalized", false);
        if (count < 0) throw new IOException("Invalid accessor");

        double[] out;
        if (info.containsKey("bufferView")) {
            Map<String, Object> viewInfo = Json.object(bufferViews.get(Json.integer(info, "bufferView", 0)));
            // This coarse size check runs before allocation, so a huge declared count cannot
            // allocate more than the view or buffer could hold; readView() then checks the exact
            // offsets and stride.
            if ((long) count * components * componentSize(componentType)
                    > Math.min(Json.integer(viewInfo, "byteLength", 0),
                            buffers[Json.integer(viewInfo, "buffer", 0)].length)) {
                throw new IOException("Accessor is out of range");
            }
            out = new double[count * components];
            readView(Json.integer(info, "bufferView", 0), Json.integer(info, "byteOffset", 0),
                    componentType, normalized, components, count, out);
        } else {
            // No bufferView: all zeros (sparse values may override them), with a size cap.
            if ((long) count * components > MAX_EMPTY_ACCESSOR) {
                throw new IOException("Accessor is too large");
            }
            out = new double[count * components];
        }

        // Sparse indices default to UNSIGNED_INT scalars, and values use the accessor's own
        // component type and normalization. When an index repeats, the later value wins.
        Map<String, Object> sparse = Json.object(info, "sparse");
        if (!sparse.isEmpty()) {
            int sparseCount = Json.integer(sparse, "count", 0);
            // Limiting sparseCount to count also bounds the index and value arrays allocated
            // below.
            if (sparseCount < 0 || sparseCount > count) throw new IOException("Invalid sparse accessor");
            Map<String, Object> indices = Json.object(sparse, "indices");
            Map<String, Object> values = Json.object(sparse, "values");
            double[] indexArray = new double[sparseCount];
            readView(Json.integer(indices, "bufferView", 0), Json.integer(indices, "byteOffset", 0),
                    Json.integer(indices, "componentType", 5125), false, 1, sparseCount, indexArray);
            double[] valueArray = new double[sparseCount * components];
            readView(Json.integer(values, "bufferView", 0), Json.integer(values, "byteOffset", 0),
                    componentType, normalized, components, sparseCount, valueArray);
            for (int i = 0; i < sparseCount; i++) {
                int slot = (int) indexArray[i];
                if (slot < 0 || slot >= count) throw new IOException("Invalid sparse accessor");
                System.arraycopy(valueArray, i * components, out, slot * components, components);
            }
        }
        return out;
    }

    /**
     * NaN and infinite results become 0, so later geometry, UV and animation math never sees them.
     */
    private float[] floats(int index) throws IOException {
        double[] values = accessor(index);
        float[] out = new float[values.length];
        for (int i = 0; i < out.length; i++) {
            float value = (float) values[i];
            out[i] = Float.isNaN(value) || Float.isInfinite(value) ? 0f : value;
        }
        return out;
    }

    /**
     * The double-to-int cast truncates toward zero; index and joint data are integer types, so no
     * fraction is lost.
     */
    private int[] ints(int index) throws IOException {
        double[] values = accessor(index);
        int[] out = new int[values.length];
        for (int i = 0; i < out.length; i++) out[i] = (int) values[i];
        return out;
    }

    /** Exponent that gamma-encodes a linear value (1 / 2.2). */
    private static final float INVERSE_GAMMA = 1f / 2.2f;

    /**
     * Clamps to 0..1 and raises to 1/2.2. Example: 0.5 becomes about 0.73, and anything at or
     * above 1 becomes 1.
     */
    private static float gamma(float linear) {
        // linear <= 0 is exactly 0, and pow() must never see a negative base.
        if (linear <= 0f) return 0f;
        return (float) Math.pow(Math.min(linear, 1f), INVERSE_GAMMA);
    }

    /** Decoded image for an image index; missing or broken images become null. */
    private Pixels image(int index) {
        if (index < 0 || index >= images.length) return null;
        if (imageTried[index]) return images[index];
        imageTried[index] = true;
        try {
            Map<String, Object> info = Json.object(imageList.get(index));
            byte[] bytes;
            String uri = Json.string(info, "uri", null);
            if (uri != null) {
                bytes = resource(uri);
            } else {
                // A missing bufferView key yields index -1, whose list lookup throws; the catch
                // below turns that into a cached null.
                Map<String, Object> viewInfo = Json.object(bufferViews.get(Json.integer(info, "bufferView", -1)));
                byte[] buffer = buffers[Json.integer(viewInfo, "buffer", 0)];
                int offset = Json.integer(viewInfo, "byteOffset", 0);
                int length = Json.integer(viewInfo, "byteLength", 0);
                // An out-of-range view also yields null, which stays cached because imageTried is
                // already set.
                if (offset < 0 || length < 0 || (long) offset + length > buffer.length) return null;
                bytes = new byte[length];
                System.arraycopy(buffer, offset, bytes, 0, length);
            }
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(bytes));
            if (decoded == null) return null;
            int width = decoded.getWidth();
            int height = decoded.getHeight();
            if (width > MAX_TEXTURE_SIZE || height > MAX_TEXTURE_SIZE) {
                // Example: a 4096x1024 image scales by min(0.5, 2) = 0.5 to 2048x512.
                float scale = Math.min((float) MAX_TEXTURE_SIZE / width, (float) MAX_TEXTURE_SIZE / height);
                width = Math.max(1, Math.round(width * scale));
                height = Math.max(1, Math.round(height * scale));
                BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = scaled.createGraphics();
                try {
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(decoded, 0, 0, width, height, null);
                } finally {
                    g.dispose();
                }
                decoded = scaled;
            }
            images[index] = new Pixels(width, height, decoded.getRGB(0, 0, width, height, null, 0, width));
        } catch (Exception e) {
            images[index] = null;   // tolerant: render untextured rather than fail
        }
        return images[index];
    }

    /**
     * Returns null for a missing reference, a bad texture index or an image that fails to decode.
     * When source is absent, the first extension object carrying a source index is used.
     */
    private Pixels textureImage(TexRef ref) {
        if (ref == null || ref.texture < 0 || ref.texture >= textureList.size()) return null;
        Map<String, Object> texture = Json.object(textureList.get(ref.texture));
        int source = Json.integer(texture, "source", -1);
        if (source < 0) {   // e.g. EXT_texture_webp declares its source only as an extension
            for (Object extension : Json.object(texture, "extensions").values()) {
                source = Json.integer(Json.object(extension), "source", -1);
                if (source >= 0) break;
            }
        }
        return image(source);
    }

    /**
     * Returns null only when the key is absent. A reference with a bad index is still returned,
     * and textureImage() then yields null for it. A KHR_texture_transform texCoord overrides the
     * reference's own.
     */
    private TexRef texRef(Map<String, Object> parent, String key) {
        if (!parent.containsKey(key)) return null;
        Map<String, Object> info = Json.object(parent, key);
        TexRef ref = new TexRef();
        ref.texture = Json.integer(info, "index", -1);
        ref.texCoord = Json.integer(info, "texCoord", 0);
        Map<String, Object> transform = Json.object(Json.object(info, "extensions"), "KHR_texture_transform");
        if (!transform.isEmpty()) {
            float[] offset = Json.numbers(transform, "offset", new float[] {0, 0});
            float[] scale = Json.numbers(transform, "scale", new float[] {1, 1});
            ref.offsetX = offset[0];
            ref.offsetY = offset[1];
            ref.scaleX = scale[0];
            ref.scaleY = scale[1];
            ref.rotation = Json.number(transform, "rotation", 0f);
            ref.texCoord = Json.integer(transform, "texCoord", ref.texCoord);
        }
        if (ref.texture >= 0 && ref.texture < textureList.size()) {
            // Wrap modes come from the texture's sampler; without a valid sampler the repeat
            // defaults set in TexRef stay.
            int sampler = Json.integer(Json.object(textureList.get(ref.texture)), "sampler", -1);
            if (sampler >= 0 && sampler < samplerList.size()) {
                Map<String, Object> samp = Json.object(samplerList.get(sampler));
                ref.wrapS = Json.integer(samp, "wrapS", 10497);
                ref.wrapT = Json.integer(samp, "wrapT", 10497);
            }
        }
        return ref;
    }

    /**
     * Builds a material and its primary cell: factors are gamma-encoded, then the base, occlusion
     * and emissive images that share one mapping are multiplied or added into the cell. Maps on
     * other mappings, normal maps and metallic-roughness maps are recorded as a GltfBaker input
     * for lit materials. The mapping and extraRefs it sets are later read by primitive() and
     * read().
     */
    private Draft draft(Map<String, Object> raw) {
        Draft draft = new Draft();
        GltfModel.Material m = draft.material;
        Map<String, Object> extensions = Json.object(raw, "extensions");
        Map<String, Object> pbr = Json.object(raw, "pbrMetallicRoughness");

        // Base color (overridden below by specular-glossiness).
        float[] baseFactor = Json.numbers(pbr, "baseColorFactor", new float[] {1, 1, 1, 1});
        TexRef baseTexture = texRef(pbr, "baseColorTexture");
        m.metallic = Json.number(pbr, "metallicFactor", 1f);
        m.roughness = Json.number(pbr, "roughnessFactor", 1f);
        // The unscaled factors are kept because the baker samples the map itself; the scaled
        // values below only feed the material's scalar fields.
        float metallicFactor = m.metallic;     // kept for the baker's PBR inputs
        float roughnessFactor = m.roughness;

        // metallicRoughnessTexture: its channel averages scale the material factors.
        TexRef metallicRoughnessTexture = texRef(pbr, "metallicRoughnessTexture");
        Pixels metallicRoughnessImage = textureImage(metallicRoughnessTexture);
        if (metallicRoughnessImage != null) {
            long rough = 0;
            long metal = 0;
            int count = 0;
            // Samples at most about 4096 texels. Example: 1024x1024 has 1,048,576 texels, so step
            // is 256 and 4096 texels are read.
            int step = Math.max(1, metallicRoughnessImage.argb.length / 4096);   // cap the scan
            for (int i = 0; i < metallicRoughnessImage.argb.length; i += step) {
                rough += (metallicRoughnessImage.argb[i] >> 8) & 0xFF;
                metal += metallicRoughnessImage.argb[i] & 0xFF;
                count++;
            }
            // Example: an average green of 128 scales roughness by about 0.502.
            m.roughness *= (float) rough / (255.0f * count);   // G channel
            m.metallic *= (float) metal / (255.0f * count);    // B channel
        }

        Map<String, Object> specGloss = Json.object(extensions, "KHR_materials_pbrSpecularGlossiness");
        // Specular-glossiness replaces the base colour factor and texture, fixes metallic at 0 and
        // derives roughness as 1 minus glossiness.
        if (!specGloss.isEmpty()) {
            baseFactor = Json.numbers(specGloss, "diffuseFactor", new float[] {1, 1, 1, 1});
            baseTexture = texRef(specGloss, "diffuseTexture");
            m.metallic = 0f;
            m.roughness = 1f - Json.number(specGloss, "glossinessFactor", 1f);
            // The specular factor is ignored.
        }

        String alphaMode = Json.string(raw, "alphaMode", "OPAQUE");
        // Alpha mode codes: 2 blend, 1 mask, 0 opaque, and 0 also for any unrecognised string.
        m.alphaMode = "BLEND".equals(alphaMode) ? 2 : "MASK".equals(alphaMode) ? 1 : 0;
        float alphaCutoff = Json.number(raw, "alphaCutoff", 0.5f);
        m.doubleSided = Json.bool(raw, "doubleSided", false);
        m.unlit = extensions.containsKey("KHR_materials_unlit");

        // Emissive factor, scaled by the KHR_materials_emissive_strength multiplier;
        // the emissive texture is only read when the factor glows.
        float[] emissiveRaw = Json.numbers(raw, "emissiveFactor", new float[] {0, 0, 0});
        float strength = Json.number(Json.object(extensions, "KHR_materials_emissive_strength"),
                "emissiveStrength", 1f);
        // Strength scales the factor before gamma, which clamps to 1. Example: factor (1, 0.5, 0)
        // with strength 2 becomes (2, 1, 0), encoded as (1, 1, 0).
        float[] emissive = {gamma(emissiveRaw[0] * strength), gamma(emissiveRaw[1] * strength),
                gamma(emissiveRaw[2] * strength)};
        boolean hasEmissive = emissive[0] > 0 || emissive[1] > 0 || emissive[2] > 0;
        // The emissive texture is only read when the factor glows. A black emissive factor
        // therefore drops the texture entirely, and it can never become the mapping.
        TexRef emissiveTexture = hasEmissive ? texRef(raw, "emissiveTexture") : null;
        TexRef occlusionTexture = texRef(raw, "occlusionTexture");
        float occlusionFactor = Json.number(Json.object(raw, "occlusionTexture"), "strength", 1f);

        // Colour factors are gamma-encoded, but alpha is only clamped to 0..1, since alpha stays
        // linear.
        float[] factor = {gamma(baseFactor[0]), gamma(baseFactor[1]), gamma(baseFactor[2]),
                Math.max(0f, Math.min(1f, baseFactor[3]))};

        Pixels baseImage = textureImage(baseTexture);
        Pixels emissiveImage = textureImage(emissiveTexture);
        Pixels occlusionImage = textureImage(occlusionTexture);
        TexRef normalTexture = m.unlit ? null : texRef(raw, "normalTexture");
        Pixels normalImage = textureImage(normalTexture);
        // Specular-glossiness has no metallic-roughness map to bake.
        TexRef pbrTexture = !m.unlit && specGloss.isEmpty() ? metallicRoughnessTexture : null;
        Pixels pbrImage = pbrTexture == null ? null : metallicRoughnessImage;

        // The cell uses one mapping: the first present of base, emissive, occlusion,
        // normal and roughness maps.
        TexRef mapping = baseImage != null ? baseTexture
                : emissiveImage != null ? emissiveTexture
                : occlusionImage != null ? occlusionTexture
                : normalImage != null ? normalTexture
                : pbrImage != null ? pbrTexture : null;
        if (mapping == null) {
            float alpha = factor[3];
            // Mask mode turns alpha into 0 or 1. Example: alpha 0.4 with cutoff 0.5 becomes 0, and
            // 0.5 becomes 1.
            if (m.alphaMode == 0) alpha = 1f;
            else if (m.alphaMode == 1) alpha = alpha >= alphaCutoff ? 1f : 0f;
            m.color[0] = factor[0];
            m.color[1] = factor[1];
            m.color[2] = factor[2];
            m.color[3] = alpha;
            // The constant emissive is stored only when no emissive texture was referenced. A
            // referenced texture that fails to load leaves the material with no emissive at all.
            if (hasEmissive && emissiveTexture == null) System.arraycopy(emissive, 0, m.emissive, 0, 3);
            return draft;
        }

        // The cell takes the size of the first available image in mapping order, so whenever a
        // base image exists it is the reference and can be indexed directly.
        Pixels reference = baseImage != null ? baseImage : emissiveImage != null ? emissiveImage
                : occlusionImage != null ? occlusionImage
                : normalImage != null ? normalImage : pbrImage;
        // Emissive and occlusion are folded into the cell pixels only when they share the cell's
        // mapping; otherwise they are left to the baker.
        Pixels emissiveCell = emissiveImage != null && emissiveTexture.sameMapping(mapping) ? emissiveImage : null;
        Pixels occlusionCell = occlusionImage != null && occlusionTexture.sameMapping(mapping) ? occlusionImage : null;
        // A glowing factor without an emissive texture is added evenly to every texel.
        boolean foldConstant = hasEmissive && emissiveTexture == null;

        int width = reference.width;
        int height = reference.height;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int texel = baseImage != null ? baseImage.argb[y * width + x] : 0xFFFFFFFF;
                float rf = ((texel >> 16) & 0xFF) / 255.0f * factor[0];
                float gf = ((texel >> 8) & 0xFF) / 255.0f * factor[1];
                float bf = (texel & 0xFF) / 255.0f * factor[2];
                float af = ((texel >>> 24) & 0xFF) / 255.0f * factor[3];

                // Occlusion darkens the texel, weighted by its strength.
                if (occlusionCell != null) {
                    int occlusionTexel = sample(occlusionCell, x, y, width, height);
                    // Uses the red channel, blended toward 1 by strength and then gamma-encoded.
                    // Example: strength 1 and red 128 give 0.502, shade about 0.73; strength 0
                    // always gives shade 1.
                    float occlusion = 1.0f + occlusionFactor * (((occlusionTexel >> 16) & 0xFF) / 255.0f - 1.0f);
                    float shade = gamma(occlusion);
                    rf *= shade;
                    gf *= shade;
                    bf *= shade;
                }
                if (emissiveCell != null) {
                    int emissiveTexel = sample(emissiveCell, x, y, width, height);
                    rf += ((emissiveTexel >> 16) & 0xFF) / 255.0f * emissive[0];
                    gf += ((emissiveTexel >> 8) & 0xFF) / 255.0f * emissive[1];
                    bf += (emissiveTexel & 0xFF) / 255.0f * emissive[2];
                } else if (foldConstant) {
                    rf += emissive[0];
                    gf += emissive[1];
                    bf += emissive[2];
                }
                if (m.alphaMode == 0) af = 1f;
                else if (m.alphaMode == 1) af = af >= alphaCutoff ? 1f : 0f;
                // ch() clamps each channel to 0..255, so emissive additions above 1 saturate
                // instead of overflowing into the next byte.
                pixels[y * width + x] = ch(af) << 24 | ch(rf) << 16 | ch(gf) << 8 | ch(bf);
            }
        }

        draft.mapping = mapping;
        draft.width = width;
        draft.height = height;
        draft.pixels = pixels;

        // Detailed maps (normal, roughness, emissive, and occlusion on its own mapping)
        // go through the baker.
        boolean sideDetail = normalImage != null || pbrImage != null || emissiveImage != null
                || occlusionImage != null && occlusionCell == null;
        // Unlit materials are never baked, so their normal, metallic-roughness and unfolded maps
        // have no effect.
        if (!m.unlit && sideDetail) {
            GltfBaker.Input input = new GltfBaker.Input();
            input.base = map(draft, baseImage, baseTexture);
            input.normal = map(draft, normalImage, normalTexture);
            input.metallicRoughness = map(draft, pbrImage, pbrTexture);
            input.occlusion = map(draft, occlusionImage, occlusionTexture);
            input.emissive = map(draft, emissiveImage, emissiveTexture);
            // The baker gets linear colour factors, clamped only below at 0, plus the clamped
            // alpha.
            input.baseFactor = new float[] {Math.max(0f, baseFactor[0]), Math.max(0f, baseFactor[1]),
                    Math.max(0f, baseFactor[2]), factor[3]};
            if (emissiveImage != null || foldConstant) {
                input.emissiveFactor = new float[] {
                        Math.max(0f, emissiveRaw[0] * strength), Math.max(0f, emissiveRaw[1] * strength),
                        Math.max(0f, emissiveRaw[2] * strength)};
            }
            // Metallic-roughness materials pass the raw factors, since the baker applies the map.
            // Specular-glossiness materials pass the values derived above.
            input.metallic = specGloss.isEmpty() ? metallicFactor : m.metallic;
            input.roughness = specGloss.isEmpty() ? roughnessFactor : m.roughness;
            input.normalScale = Json.number(Json.object(raw, "normalTexture"), "scale", 1f);
            input.occlusionStrength = occlusionFactor;
            input.alphaMode = m.alphaMode;
            input.alphaCutoff = alphaCutoff;
            draft.bake = input;
            // The occlusion image is not among the size sources, so an occlusion map never
            // enlarges the bake.
            for (Pixels involved : new Pixels[] {baseImage, normalImage, pbrImage, emissiveImage}) {
                if (involved != null) {
                    draft.bakeWidth = Math.max(draft.bakeWidth, involved.width);
                    draft.bakeHeight = Math.max(draft.bakeHeight, involved.height);
                }
            }
            // Small images are doubled until the longer side reaches MIN_BAKE_SIZE.
            while (Math.max(draft.bakeWidth, draft.bakeHeight) < MIN_BAKE_SIZE) {
                draft.bakeWidth *= 2;
                draft.bakeHeight *= 2;
            }
        }
        return draft;
    }

    /** Registers one map for baking, assigning it a UV set (0 when it shares the primary mapping). */
    private static GltfBaker.Map map(Draft draft, Pixels image, TexRef ref) {
        if (image == null) return null;
        int uvSet = 0;
        if (!ref.sameMapping(draft.mapping)) {
            for (int i = 0; i < draft.extraRefs.size(); i++) {
                if (draft.extraRefs.get(i).sameMapping(ref)) {
                    uvSet = i + 1;
                    break;
                }
            }
            if (uvSet == 0) {
                draft.extraRefs.add(ref);
                uvSet = draft.extraRefs.size();
            }
        }
        return new GltfBaker.Map(image.width, image.height, image.argb, uvSet,
                ref.wrapS == WRAP_CLAMP ? 0 : ref.wrapS == WRAP_MIRROR ? 2 : 1,
                ref.wrapT == WRAP_CLAMP ? 0 : ref.wrapT == WRAP_MIRROR ? 2 : 1);
    }

    /** Nearest-neighbor sample of `image` for a cell pixel (the textures differ in size). */
    private static int sample(Pixels image, int x, int y, int width, int height) {
        // Scales cell coordinates to the image. Example: a 512-wide cell over a 256-wide image
        // maps x 300 to 150.
        int sx = Math.min(image.width - 1, (int) ((long) x * image.width / width));
        int sy = Math.min(image.height - 1, (int) ((long) y * image.height / height));
        return image.argb[sy * image.width + sx];
    }

    private static int ch(float value) {
        // Rounds a 0..1 channel to a byte, clamping out-of-range values.
        return Math.max(0, Math.min(255, Math.round(value * 255f)));
    }

    /** The bake surfaces of one material with their world matrices, or null when the
     *  model is animated, a primitive has morph targets, or a primitive is skinned or
     *  drawn by several nodes. */
    private static List<GltfBaker.Surface> surfaces(GltfModel model, Draft draft) {
        if (model.animations.length > 0) return null;
        float[][] world = new float[model.nodes.length][];
        for (int index : model.order) {
            GltfModel.Node node = model.nodes[index];
            float[] local = new float[16];
            if (node.matrix != null) {
                System.arraycopy(node.matrix, 0, local, 0, 16);
            } else {
                Mat4.compose(node.translation, node.rotation, node.scale, local);
            }
            if (node.parent < 0) world[index] = local;
            else {
                world[index] = new float[16];
                Mat4.multiply(world[node.parent], local, world[index]);
            }
        }
        List<GltfBaker.Surface> surfaces = new ArrayList<>();
        for (GltfModel.Primitive primitive : draft.primitives) {
            // Any morph target disqualifies the whole material, even if the weights are zero.
            if (primitive.morphPositions.length > 0) return null;   // morphs move the mesh
            float[] matrix = null;
            for (int index : model.order) {
                GltfModel.Node node = model.nodes[index];
                if (node.mesh < 0) continue;
                boolean uses = false;
                for (GltfModel.Primitive p : model.meshes[node.mesh].primitives) {
                    uses |= p == primitive;
                }
                if (!uses) continue;
                if (matrix != null || node.skin >= 0) return null;   // several users, or skinned
                matrix = world[index];
            }
            // Unreferenced primitives are not drawn: they contribute no surface.
            if (matrix != null) {
                surfaces.add(new GltfBaker.Surface(primitive, matrix, draft.extraUv.get(primitive)));
            }
        }
        return surfaces.isEmpty() ? null : surfaces;
    }

    /** Tiles the primary texture by the UV-fit repeat counts. */
    private static GltfModel.Texture tile(Draft draft, int[] repeatU, int[] repeatV) {
        if (repeatU[0] == 1 && repeatV[0] == 1) {
            return new GltfModel.Texture(draft.width, draft.height, draft.pixels);
        }
        int tiledWidth = draft.width * repeatU[0];
        int tiledHeight = draft.height * repeatV[0];
        int[] sx = new int[tiledWidth];
        for (int x = 0; x < tiledWidth; x++) {
            sx[x] = source(x, draft.width, draft.mapping.wrapS, repeatU[1]);
        }
        int[] tiled = new int[tiledWidth * tiledHeight];
        for (int y = 0; y < tiledHeight; y++) {
            int fy = source(y, draft.height, draft.mapping.wrapT, repeatV[1]);
            for (int x = 0; x < tiledWidth; x++) {
                tiled[y * tiledWidth + x] = draft.pixels[fy * draft.width + sx[x]];
            }
        }
        return new GltfModel.Texture(tiledWidth, tiledHeight, tiled);
    }

    /** Which source texel a tiled position shows, for the given wrap mode. */
    private static int source(int tiledPosition, int cell, int wrap, int origin) {
        if (wrap == WRAP_CLAMP) {
            return Math.max(0, Math.min(cell - 1, tiledPosition - origin * cell));
        }
        int inside = tiledPosition % cell;
        return wrap == WRAP_MIRROR && ((tiledPosition / cell) & 1) == 1 ? cell - 1 - inside : inside;
    }

    /** Fits one axis of the corner UVs into the tiled texture. CLAMP adds clamped edge
     *  tiles before and after the texture as far as the UVs reach; REPEAT and MIRROR
     *  shift each triangle toward the origin and repeat the texture as far as the
     *  UVs then reach. Both are capped, and the UVs end up in 0..1 of the tiled
     *  texture. Returns {repeat, tileOffset}. */
    private static int[] fit(Draft draft, int axis, int wrap, int textureSize) {
        // Example: a 1024-texel side allows min(16, 4096 / 1024) = 4 tiles; a side over 4096 still
        // allows 1.
        int repeatCap = Math.max(1, Math.min(MAX_TILES, MAX_TILED_SIZE / Math.max(1, textureSize)));
        if (wrap == WRAP_CLAMP) {
            float min = 0f;
            float max = 1f;
            for (GltfModel.Primitive primitive : draft.primitives) {
                float[] uv = primitive.cornerUv;
                for (int i = axis; i < uv.length; i += 2) {
                    if (uv[i] < min) min = uv[i];
                    if (uv[i] > max) max = uv[i];
                }
            }
            // The 1e-4 tolerance keeps values barely outside 0..1 from adding a tile. Example: min
            // -1.5 and max 2.3 give tile 2 and extra 2, so repeat 5 if the cap allows; u = -1.5
            // then maps to 0.5 / 5 = 0.1.
            int tile = Math.min(repeatCap - 1, (int) Math.ceil(-min - 1e-4f));
            int extra = Math.min(repeatCap - 1 - tile, (int) Math.ceil(max - 1.0f - 1e-4f));
            tile = Math.max(0, tile);
            extra = Math.max(0, extra);
            int repeat = tile + 1 + extra;
            for (GltfModel.Primitive primitive : draft.primitives) {
                float[] uv = primitive.cornerUv;
                for (int i = axis; i < uv.length; i += 2) {
                    // UVs beyond the capped range are clamped, so they sample the outermost edge
                    // tile.
                    uv[i] = (Math.max(-tile, Math.min(1.0f + extra, uv[i])) + tile) / repeat;
                }
            }
            return new int[] {repeat, tile};
        }
        // A mirrored texture repeats every two tiles.
        int period = wrap == WRAP_MIRROR ? 2 : 1;
        float max = 1f;
        for (GltfModel.Primitive primitive : draft.primitives) {
            float[] uv = primitive.cornerUv;
            // Corner UVs come in triangles of three (u, v) pairs, so each step of 6 visits one
            // triangle on this axis.
            for (int i = axis; i + 4 < uv.length; i += 6) {
                float triangleMin = Math.min(uv[i], Math.min(uv[i + 2], uv[i + 4]));
                // Each triangle shifts by a whole number of periods, so a mirrored texture keeps
                // its parity. Example: repeat with u (2.2, 3.1, 2.5) shifts by 2 to (0.2, 1.1,
                // 0.5); mirror with minimum 3.2 also shifts by 2.
                float floor = (float) Math.floor((triangleMin + 1e-4f) / period) * period;
                for (int k = 0; k < 3; k++) {
                    uv[i + 2 * k] = Math.max(0f, uv[i + 2 * k] - floor);
                    if (uv[i + 2 * k] > max) max = uv[i + 2 * k];
                }
            }
        }
        // The largest shifted value sets the repeat count; values past the cap are pinned to 1
        // after division.
        int repeat = Math.max(1, Math.min(repeatCap, (int) Math.ceil(max - 1e-4f)));
        for (GltfModel.Primitive primitive : draft.primitives) {
            float[] uv = primitive.cornerUv;
            for (int i = axis; i < uv.length; i += 2) {
                uv[i] = Math.min(1f, uv[i] / repeat);
            }
        }
        return new int[] {repeat, 0};
    }

    /**
     * Primitives that yield null (no POSITION, or points and lines) are dropped, so a mesh may end
     * with none. Mesh weights are the default morph weights.
     */
    private GltfModel.Mesh mesh(Map<String, Object> raw, Draft[] drafts) throws IOException {
        GltfModel.Mesh mesh = new GltfModel.Mesh();
        List<GltfModel.Primitive> primitives = new ArrayList<>();
        for (Object item : Json.array(raw, "primitives")) {
            GltfModel.Primitive primitive = primitive(Json.object(item), drafts);
            if (primitive != null) primitives.add(primitive);
        }
        mesh.primitives = primitives.toArray(new GltfModel.Primitive[0]);
        if (raw.containsKey("weights")) {
            mesh.weights = Json.numbers(raw.get("weights"));
        }
        return mesh;
    }

    /**
     * Reads one drawable primitive and registers it with its material's draft. Optional attributes
     * whose length does not match the vertex count are silently ignored. Indices are validated and
     * converted to a triangle list before corner UVs are computed, since UVs are stored per index.
     */
    private GltfModel.Primitive primitive(Map<String, Object> raw, Draft[] drafts) throws IOException {
        Map<String, Object> extensions = Json.object(raw, "extensions");
        if (extensions.containsKey("KHR_draco_mesh_compression")) {
            throw new IOException("Unsupported glTF extension: KHR_draco_mesh_compression");
        }
        Map<String, Object> attributes = Json.object(raw, "attributes");
        if (!attributes.containsKey("POSITION")) return null;
        int mode = Json.integer(raw, "mode", 4);
        if (mode < 4 || mode > 6) return null;   // points and lines are not drawn

        GltfModel.Primitive primitive = new GltfModel.Primitive();
        int positionAccessor = Json.integer(attributes, "POSITION", -1);
        primitive.positions = floats(positionAccessor);
        // The component check runs after decoding, but an earlier failure still comes out as an
        // IOException.
        if (accessorComponents(positionAccessor) != 3) throw new IOException("Invalid POSITION accessor");
        int vertexCount = primitive.positions.length / 3;
        primitive.vertexCount = vertexCount;

        if (attributes.containsKey("NORMAL")) {
            float[] normals = floats(Json.integer(attributes, "NORMAL", -1));
            if (normals.length == vertexCount * 3) primitive.normals = normals;
        }
        if (attributes.containsKey("TANGENT")) {
            float[] t = floats(Json.integer(attributes, "TANGENT", -1));
            if (t.length == vertexCount * 4) primitive.tangents = t;
        }
        if (attributes.containsKey("COLOR_0")) {
            int accessor = Json.integer(attributes, "COLOR_0", -1);
            float[] raw2 = floats(accessor);
            int comps = accessorComponents(accessor);
            if ((comps == 3 || comps == 4) && raw2.length == vertexCount * comps) {
                float[] colors = new float[vertexCount * 4];
                for (int i = 0; i < vertexCount; i++) {
                    // Vertex colours are linear in glTF and gamma-encoded here like the material
                    // factors; VEC3 colours get alpha 1.
                    colors[i * 4] = gamma(raw2[i * comps]);
                    colors[i * 4 + 1] = gamma(raw2[i * comps + 1]);
                    colors[i * 4 + 2] = gamma(raw2[i * comps + 2]);
                    colors[i * 4 + 3] = comps == 4 ? Math.max(0f, Math.min(1f, raw2[i * comps + 3])) : 1f;
                }
                primitive.colors = colors;
            }
        }
        readInfluences(primitive, attributes, vertexCount);

        int[] indices;
        if (raw.containsKey("indices")) {
            indices = ints(Json.integer(raw, "indices", -1));
            for (int index : indices) {
                // Every index is checked, so later per-corner lookups cannot leave the vertex
                // arrays.
                if (index < 0 || index >= vertexCount) throw new IOException("Vertex index is out of range");
            }
        } else {
            indices = new int[vertexCount];
            for (int i = 0; i < vertexCount; i++) indices[i] = i;
        }
        // Non-indexed primitives use 0..vertexCount-1 as their sequence, which triangles() then
        // converts the same way.
        primitive.indices = triangles(indices, mode);

        // Morph target deltas (POSITION/NORMAL only).
        List<Object> targets = Json.array(raw, "targets");
        List<float[]> morphPositions = new ArrayList<>();
        List<float[]> morphNormals = new ArrayList<>();
        for (Object target : targets) {
            Map<String, Object> info = Json.object(target);
            float[] deltaPositions = info.containsKey("POSITION")
                    ? floats(Json.integer(info, "POSITION", -1)) : null;
            float[] deltaNormals = info.containsKey("NORMAL")
                    ? floats(Json.integer(info, "NORMAL", -1)) : null;
            if (deltaPositions != null && deltaPositions.length != vertexCount * 3) deltaPositions = null;
            if (deltaNormals != null && deltaNormals.length != vertexCount * 3) deltaNormals = null;
            // Morph weights are matched to targets by position, so a null entry keeps later
            // targets in their slots.
            morphPositions.add(deltaPositions);   // keep target indices aligned even when null
            morphNormals.add(deltaNormals);
        }
        primitive.morphPositions = morphPositions.toArray(new float[0][]);
        primitive.morphNormals = morphNormals.toArray(new float[0][]);

        int materialIndex = Json.integer(raw, "material", -1);
        // drafts.length - 1 is the default material, so only indices into the JSON material list
        // are kept.
        if (materialIndex < 0 || materialIndex >= drafts.length - 1) materialIndex = drafts.length - 1;
        primitive.material = materialIndex;

        Draft draft = drafts[materialIndex];
        draft.primitives.add(primitive);
        // A null mapping gives all-zero UVs, which read() never uses since flat materials sample
        // the white cell.
        primitive.cornerUv = cornerUv(attributes, draft.mapping, primitive.indices, vertexCount);
        // Maps with their own UV sets / transforms get their own per-corner UVs for baking.
        if (!draft.extraRefs.isEmpty()) {
            float[][] extraCorners = new float[draft.extraRefs.size()][];
            for (int i = 0; i < extraCorners.length; i++) {
                extraCorners[i] = cornerUv(attributes, draft.extraRefs.get(i), primitive.indices, vertexCount);
            }
            draft.extraUv.put(primitive, extraCorners);
        }
        return primitive;
    }

    /** Per-corner UVs for one mapping (zero when the attribute is absent), with the
     *  texCoord selection and the KHR_texture_transform applied. */
    private float[] cornerUv(Map<String, Object> attributes, TexRef mapping, int[] indices,
                             int vertexCount) throws IOException {
        // UVs are stored per index position, not per vertex, so fit() can shift each triangle
        // independently. The transform scales, then rotates, then offsets. Example: scale 2,
        // rotation 0, offset 0.5 maps u 0.25 to 1.0. A UV attribute of the wrong length yields
        // zeros.
        float[] cornerUv = new float[indices.length * 2];
        String uvKey = mapping == null ? null : "TEXCOORD_" + mapping.texCoord;
        if (uvKey != null && attributes.containsKey(uvKey)) {
            float[] uv = floats(Json.integer(attributes, uvKey, -1));
            if (uv.length != vertexCount * 2) return cornerUv;
            float cos = (float) Math.cos(mapping.rotation);
            float sin = (float) Math.sin(mapping.rotation);
            for (int i = 0; i < indices.length; i++) {
                float u = uv[indices[i] * 2] * mapping.scaleX;
                float v = uv[indices[i] * 2 + 1] * mapping.scaleY;
                cornerUv[i * 2] = cos * u + sin * v + mapping.offsetX;
                cornerUv[i * 2 + 1] = -sin * u + cos * v + mapping.offsetY;
            }
        }
        return cornerUv;
    }

    /** JOINTS_0/WEIGHTS_0/JOINTS_1/WEIGHTS_1 → up to 8 influences per vertex. */
    private void readInfluences(GltfModel.Primitive primitive, Map<String, Object> attributes,
                                int vertexCount) throws IOException {
        // Both JOINTS_0 and WEIGHTS_0 are needed, and set 1 is used only when both of its
        // attributes exist. If any set has the wrong length the method returns without setting
        // influences, so the primitive is not skinned.
        if (!attributes.containsKey("JOINTS_0") || !attributes.containsKey("WEIGHTS_0")) return;
        int sets = attributes.containsKey("JOINTS_1") && attributes.containsKey("WEIGHTS_1") ? 2 : 1;
        int width = sets * 4;
        int[] joints = new int[vertexCount * width];
        float[] weights = new float[vertexCount * width];
        for (int set = 0; set < sets; set++) {
            int[] nodeSet = ints(Json.integer(attributes, "JOINTS_" + set, -1));
            float[] weightSet = floats(Json.integer(attributes, "WEIGHTS_" + set, -1));
            if (nodeSet.length != vertexCount * 4 || weightSet.length != vertexCount * 4) return;
            for (int i = 0; i < vertexCount; i++) {
                for (int k = 0; k < 4; k++) {
                    joints[i * width + set * 4 + k] = nodeSet[i * 4 + k];
                    weights[i * width + set * 4 + k] = Math.max(0f, weightSet[i * 4 + k]);
                }
            }
        }
        // Normalize weights to unit sum.
        for (int i = 0; i < vertexCount; i++) {
            float sum = 0f;
            for (int k = 0; k < width; k++) {
                sum += weights[i * width + k];
            }
            // Because the first slot becomes 1, every vertex's weights sum to 1 afterwards.
            if (sum <= 0f) weights[i * width] = 1f;   // no weight → bind fully to the first joint
            else for (int k = 0; k < width; k++) weights[i * width + k] /= sum;
        }
        primitive.influences = width;
        primitive.joints = joints;
        primitive.weights = weights;
    }

    /** Converts triangle strips and fans to a plain triangle list. */
    private static int[] triangles(int[] sequence, int mode) {
        if (mode == 4) {   // TRIANGLES (trailing vertices that don't fill a triangle are dropped)
            int[] out = new int[(sequence.length / 3) * 3];
            System.arraycopy(sequence, 0, out, 0, out.length);
            return out;
        }
        int triangleCount = Math.max(0, sequence.length - 2);
        int[] out = new int[triangleCount * 3];
        for (int i = 0; i < triangleCount; i++) {
            if (mode == 5) {   // TRIANGLE_STRIP has alternating winding
                out[i * 3] = sequence[i];
                out[i * 3 + 1] = sequence[i + 1 + (i & 1)];
                out[i * 3 + 2] = sequence[i + 2 - (i & 1)];
            } else {           // TRIANGLE_FAN
                out[i * 3] = sequence[0];
                out[i * 3 + 1] = sequence[i + 1];
                out[i * 3 + 2] = sequence[i + 2];
            }
        }
        return out;
    }

    private void readNodes(GltfModel model) throws IOException {
        List<Object> jsonNodes = Json.array(root, "nodes");
        if (jsonNodes.size() > MAX_NODES) throw new IOException("Model exceeds safety limits (max " + MAX_NODES + " nodes)");
        GltfModel.Node[] nodes = new GltfModel.Node[jsonNodes.size()];
        for (int i = 0; i < nodes.length; i++) {
            Map<String, Object> raw = Json.object(jsonNodes.get(i));
            GltfModel.Node node = new GltfModel.Node();
            if (raw.containsKey("matrix")) {
                // A matrix without exactly 16 numbers is ignored, and the node falls back to
                // translation, rotation and scale.
                float[] matrix = Json.numbers(raw.get("matrix"));
                if (matrix.length == 16) node.matrix = matrix;
            }
            node.translation = Json.numbers(raw, "translation", node.translation);
            node.rotation = Json.numbers(raw, "rotation", node.rotation);
            node.scale = Json.numbers(raw, "scale", node.scale);
            // Normalizing here means quaternions from files need not be unit length.
            Mat4.normalize4(node.rotation);
            int mesh = Json.integer(raw, "mesh", -1);
            // Invalid mesh indices leave node.mesh at its default. Skin indices are checked later
            // in readSkins(), once the skin count is known.
            if (mesh >= 0 && mesh < model.meshes.length) node.mesh = mesh;
            node.skin = Json.integer(raw, "skin", -1);
            if (raw.containsKey("weights")) node.weights = Json.numbers(raw.get("weights"));
            nodes[i] = node;
        }
        // Link children; a node that already has a parent, or the node itself, is skipped.
        for (int i = 0; i < nodes.length; i++) {
            List<Object> children = Json.array(Json.object(jsonNodes.get(i)), "children");
            List<Integer> accepted = new ArrayList<>();
            for (Object item : children) {
                // Only numeric Double entries count as child indices.
                if (!(item instanceof Double r)) continue;
                int child = (int) Math.round(r);
                // The first node to list a child becomes its parent, so each node has at most one
                // parent. Nodes caught in a parent cycle never become roots and so stay
                // unreachable.
                if (child >= 0 && child < nodes.length && child != i && nodes[child].parent < 0) {
                    nodes[child].parent = i;
                    accepted.add(child);
                }
            }
            nodes[i].children = new int[accepted.size()];
            for (int k = 0; k < accepted.size(); k++) nodes[i].children[k] = accepted.get(k);
        }
        // Order: breadth-first from the roots, so parents come before their children.
        List<Object> scenes = Json.array(root, "scenes");
        List<Integer> roots = new ArrayList<>();
        if (!scenes.isEmpty()) {
            int sceneIndex = Json.integer(root, "scene", 0);
            // A missing or out-of-range scene index falls back to scene 0; listed nodes that have
            // a parent or repeat are skipped.
            if (sceneIndex < 0 || sceneIndex >= scenes.size()) sceneIndex = 0;
            for (Object item : Json.array(Json.object(scenes.get(sceneIndex)), "nodes")) {
                if (!(item instanceof Double r)) continue;
                int index = (int) Math.round(r);
                if (index >= 0 && index < nodes.length && nodes[index].parent < 0 && !roots.contains(index)) {
                    roots.add(index);
                }
            }
        } else {
            // Without scenes, every parentless node is a root.
            for (int i = 0; i < nodes.length; i++) if (nodes[i].parent < 0) roots.add(i);
        }
        int[] order = new int[nodes.length];
        int length = 0;
        // order doubles as the breadth-first queue. Each node has at most one parent and roots
        // have none, so each node is appended at most once and order cannot overflow.
        for (int r : roots) order[length++] = r;
        for (int i = 0; i < length; i++) {
            for (int child : nodes[order[i]].children) order[length++] = child;
        }
        // Nodes unreachable from the scene roots get no world transform, so their mesh is hidden.
        boolean[] reachable = new boolean[nodes.length];
        for (int i = 0; i < length; i++) reachable[order[i]] = true;
        for (int i = 0; i < nodes.length; i++) {
            // Clearing the mesh keeps unreachable nodes out of the triangle count and the bake
            // surfaces.
            if (!reachable[i]) nodes[i].mesh = -1;
        }
        model.nodes = nodes;
        model.order = new int[length];
        System.arraycopy(order, 0, model.order, 0, length);
    }

    /**
     * Joint indices outside the node list become -1. Inverse bind matrices are kept only if there
     * are at least 16 floats per joint; otherwise every joint gets an identity matrix.
     */
    private void readSkins(GltfModel model) throws IOException {
        List<Object> jsonSkins = Json.array(root, "skins");
        model.skins = new GltfModel.Skin[jsonSkins.size()];
        for (int i = 0; i < model.skins.length; i++) {
            Map<String, Object> raw = Json.object(jsonSkins.get(i));
            GltfModel.Skin skin = new GltfModel.Skin();
            float[] listed = Json.numbers(raw.get("joints"));
            skin.joints = new int[listed.length];
            for (int k = 0; k < listed.length; k++) {
                int joint = (int) listed[k];
                skin.joints[k] = joint >= 0 && joint < model.nodes.length ? joint : -1;
            }
            if (raw.containsKey("inverseBindMatrices")) {
                float[] matrices = floats(Json.integer(raw, "inverseBindMatrices", -1));
                if (matrices.length >= skin.joints.length * 16) skin.inverseBind = matrices;
            }
            if (skin.inverseBind == null) {
                skin.inverseBind = new float[skin.joints.length * 16];
                for (int k = 0; k < skin.joints.length; k++) {
                    System.arraycopy(Mat4.identity(), 0, skin.inverseBind, k * 16, 16);
                }
            }
            model.skins[i] = skin;
        }
        for (GltfModel.Node node : model.nodes) {
            // Only indices past the end are reset here; readNodes() took the skin index straight
            // from the JSON.
            if (node.skin >= model.skins.length) node.skin = -1;
        }
    }

    /**
     * Builds animations from valid channels only. A channel is skipped for a bad sampler or node
     * index, an unknown path, no keyframes, or a value count that does not split evenly into
     * keyframes. It is also skipped when the component count is wrong for its path. Animations
     * left with no channels are dropped, and duration is the latest final keyframe time.
     */
    private void readAnimations(GltfModel model) throws IOException {
        List<Object> jsonAnimations = Json.array(root, "animations");
        List<GltfModel.Animation> animations = new ArrayList<>();
        for (Object item : jsonAnimations) {
            Map<String, Object> raw = Json.object(item);
            List<Object> samplers = Json.array(raw, "samplers");
            List<GltfModel.Channel> channels = new ArrayList<>();
            float duration = 0f;
            for (Object entry : Json.array(raw, "channels")) {
                Map<String, Object> channelRaw = Json.object(entry);
                Map<String, Object> target = Json.object(channelRaw, "target");
                int samplerIndex = Json.integer(channelRaw, "sampler", -1);
                int targetNode = Json.integer(target, "node", -1);
                if (samplerIndex < 0 || samplerIndex >= samplers.size()) continue;
                if (targetNode < 0 || targetNode >= model.nodes.length) continue;
                Map<String, Object> sampler = Json.object(samplers.get(samplerIndex));
                GltfModel.Channel channel = new GltfModel.Channel();
                channel.node = targetNode;
                String path = Json.string(target, "path", "");
                // Paths: 0 translation, 1 rotation, 2 scale, 3 weights.
                if ("translation".equals(path)) channel.path = 0;
                else if ("rotation".equals(path)) channel.path = 1;
                else if ("scale".equals(path)) channel.path = 2;
                else if ("weights".equals(path)) channel.path = 3;
                else continue;
                String interpolation = Json.string(sampler, "interpolation", "LINEAR");
                // Interpolation: 0 linear, 1 step, 2 cubic spline.
                channel.interpolation = "STEP".equals(interpolation) ? 1
                        : "CUBICSPLINE".equals(interpolation) ? 2
                        : 0;
                channel.times = floats(Json.integer(sampler, "input", -1));
                channel.values = floats(Json.integer(sampler, "output", -1));
                int keyframes = channel.times.length;
                if (keyframes == 0) continue;
                // Cubic spline stores an in-tangent, a value and an out-tangent per keyframe, so
                // three slots.
                int slots = channel.interpolation == 2 ? 3 : 1;
                if (channel.values.length % (keyframes * slots) != 0) continue;
                // Example: 10 linear keyframes with 40 values give 4 components, which a rotation
                // channel requires; weights channels accept any count above 0.
                channel.components = channel.values.length / (keyframes * slots);
                int expected = channel.path == 1 ? 4 : 3;
                if (channel.path != 3 && channel.components != expected) continue;
                if (channel.components == 0) continue;
                duration = Math.max(duration, channel.times[keyframes - 1]);
                channels.add(channel);
            }
            if (channels.isEmpty()) continue;
            GltfModel.Animation animation = new GltfModel.Animation();
            animation.channels = channels.toArray(new GltfModel.Channel[0]);
            animation.duration = duration;
            animations.add(animation);
        }
        model.animations = animations.toArray(new GltfModel.Animation[0]);
    }
}
