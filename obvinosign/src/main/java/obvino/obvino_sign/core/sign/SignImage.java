package obvino.obvino_sign.core.sign;

import obvino.obvino_sign.core.gltf.GltfScene;

/**
 * Rendering data derived from a {@link SignSpec}: the four rotated corners of
 * the image quad, a cached mesh and bounds per sign facing, and batches for
 * either the image quad or a glTF model.
 */
public final class SignImage {

    /** Interleaved mesh stride: position (3), UV (2), normal (3). */
    public static final int STRIDE = 8;

    /** Vertices per cached mesh: four for the front face, four for the back face. */
    public static final int VERTEX_COUNT = 8;

    /** Distance from the block center to a wall sign's surface. */
    private static final float WALL_OFFSET = 0.875f;
    /** Offset of each face from the surface along its normal. */
    private static final float FACE_OFFSET = 0.005f;
    /** Rate at which model animation is sampled into frames. */
    private static final float MODEL_FRAME_RATE = 60.0f;

    /** Sixteen standing facings plus four wall facings. */
    private static final int ORIENTATIONS = 20;
    /** Cache slot for the item form. */
    private static final int ITEM = 20;

    public final SignSpec spec;
    private final TextureEntry texture;

    /**
     * A renderable group of vertices sharing one texture. {@link #vertices}
     * holds position (3) and UV (2) per vertex; {@link #colors} holds one
     * color per vertex for model batches. {@link #revision} is bumped whenever
     * the vertex data is rewritten.
     */
    public static final class Batch {

        public static final int STRIDE = 5;

        public Object texture;
        public float[] vertices;
        public int[] colors;
        public int vertexCount;
        public int revision;
        public boolean blend;
    }

    /** Per-facing model placement and emitted geometry. */
    private static final class ModelCache {

        /**
         * Column-major 4x4: the first three columns are the placed X, Y and Z axes, and 12 to 14
         * hold the translation.
         */
        final float[] placement = new float[16];
        float[][] vertices;
        int[][] colors;
        Batch[] batches;
        /** Animation frame the geometry was emitted for, or -1. */
        int frame = -1;
    }

    /**
     * -1 never matches a texture revision, so the first call always builds.
     */
    private int builtRevision = -1;
    /** Four rotated quad corners, x/y/z each, rebuilt per texture revision. */
    private final float[] base = new float[12];
    private double viewDistance;
    private final float[][] meshes = new float[ORIENTATIONS][];
    private final float[][] bounds = new float[ORIENTATIONS][];
    /** Per-facing batches; the trailing slot is the item form. */
    private final Batch[][] imageBatches = new Batch[ORIENTATIONS + 1][];
    /** Per-facing model caches; the trailing slot is the item form. */
    private final ModelCache[] modelCaches = new ModelCache[ORIENTATIONS + 1];
    private GltfScene model;
    /** Rest-bounds center and uniform fit scale of the current model. */
    private float modelCenterX;
    private float modelCenterY;
    private float modelCenterZ;
    private float modelFit;
    /** Half the fitted model's depth along Z; pulls wall models flush with the wall. */
    private float modelDepth;
    private final float[] point = new float[3];

    SignImage(SignSpec spec, TextureEntry texture) {
        this.spec = spec;
        this.texture = texture;
    }

    public TextureEntry textureEntry() {
        return texture;
    }

    public Object texture() {
        return texture.current(0.0);
    }

    public Object texture(double distance) {
        return texture.current(distance);
    }

    public boolean isLoaded() {
        return texture.state() == 1;
    }

    public double viewDistance() {
        ensureBuilt();
        return viewDistance;
    }

    /**
     * A change in texture revision clears every cached mesh, bounds and batch. They are then
     * rebuilt lazily, per facing.
     */
    private void ensureBuilt() {
        int revision = texture.revision();
        if (builtRevision == revision) {
            return;
        }
        double maxDistSqr = 0.0;
        model = texture.model();
        if (model == null) {
            int width = texture.width();
            int height = texture.height();
            // The longer side becomes 1, so it spans -1..1 before the final halving to one block.
            // A 200x100 image at scale 1 gives vx 1 and vy 0.5. A zero size gives a degenerate
            // quad at the origin.
            float max = Math.max(width, height);
            if (max <= 0.0f) {
                max = 1.0f;
            }
            float vx = width / max * spec.scaleX;
            float vy = height / max * spec.scaleY;
            // Corner order 0..3 is fixed: the U and V tables and ORDER index corners by it.
            rotate(-vx, -vy, 0.0f, base, 0);
            rotate(-vx, vy, 0.0f, base, 3);
            rotate(vx, vy, 0.0f, base, 6);
            rotate(vx, -vy, 0.0f, base, 9);
            for (int i = 0; i < 4; i++) {
                float x = base[i * 3];
                float y = base[i * 3 + 1];
                float z = base[i * 3 + 2];
                maxDistSqr = Math.max(maxDistSqr, x * x + y * y + z * z);
            }
        } else {
            float[] box = model.restBounds();
            modelCenterX = (box[0] + box[3]) / 2.0f;
            modelCenterY = (box[1] + box[4]) / 2.0f;
            modelCenterZ = (box[2] + box[5]) / 2.0f;
            float extent = Math.max(box[3] - box[0], Math.max(box[4] - box[1], box[5] - box[2]));
            // Scales the largest extent to 2 units, the same span as the quad's longer side. For
            // example, extent 4 gives a fit of 0.5. A zero extent keeps scale 1.
            modelFit = extent > 0.0f ? 2.0f / extent : 1.0f;
            // Z is scaled by scaleX in local, so depth uses its magnitude too. A negative scaleX
            // only mirrors.
            modelDepth = (box[5] - box[2]) / 2.0f * modelFit * Math.abs(spec.scaleX);
            // Farthest corner of the fitted rest bounds.
            for (int corner = 0; corner < 8; corner++) {
                // Corner bits 0, 1 and 2 choose min or max for X, Y and Z; the box holds the
                // minima at 0..2 and the maxima at 3..5.
                local(box[(corner & 1) * 3], box[1 + ((corner >> 1) & 1) * 3],
                        box[2 + ((corner >> 2) & 1) * 3], point);
                maxDistSqr = Math.max(maxDistSqr, point[0] * point[0] + point[1] * point[1] + point[2] * point[2]);
            }
        }
        // 64 plus twice the farthest corner's radius, capped at 512. A radius of 1.5 gives 67.
        viewDistance = Math.min(512.0, 64.0 + Math.sqrt(maxDistSqr) * 2.0);
        for (int i = 0; i < ORIENTATIONS; i++) {
            meshes[i] = null;
            bounds[i] = null;
        }
        // Meshes and bounds have no item slot, but batches and model caches do, hence the
        // inclusive bound.
        for (int i = 0; i <= ORIENTATIONS; i++) {
            imageBatches[i] = null;
            modelCaches[i] = null;
        }
        builtRevision = revision;
    }

    /**
     * Pitch is applied about X, then negated yaw about Y, then negated roll about Z. The offset is
     * doubled because this space spans 2 units per block and is halved when placed.
     */
    private void rotate(float x, float y, float z, float[] out, int offset) {
        double a = Math.toRadians(spec.pitch);
        double sin = Math.sin(a);
        double cos = Math.cos(a);
        float ty = (float) (y * cos - z * sin);
        float tz = (float) (y * sin + z * cos);
        y = ty;
        z = tz;
        a = Math.toRadians(-spec.yaw);
        sin = Math.sin(a);
        cos = Math.cos(a);
        float tx = (float) (x * cos + z * sin);
        tz = (float) (-x * sin + z * cos);
        x = tx;
        z = tz;
        a = Math.toRadians(-spec.roll);
        sin = Math.sin(a);
        cos = Math.cos(a);
        tx = (float) (x * cos - y * sin);
        ty = (float) (x * sin + y * cos);
        x = tx;
        y = ty;
        out[offset] = x + spec.x * 2.0f;
        out[offset + 1] = y + spec.y * 2.0f;
        out[offset + 2] = z + spec.z * 2.0f;
    }

    /**
     * Fits a model point into the sign's space: centered on the rest bounds,
     * uniformly scaled with the spec scale on top, X and Z mirrored, then
     * rotated and offset like the quad.
     */
    private void local(float x, float y, float z, float[] out) {
        rotate(-(x - modelCenterX) * modelFit * spec.scaleX,
                (y - modelCenterY) * modelFit * spec.scaleY,
                -(z - modelCenterZ) * modelFit * spec.scaleX, out, 0);
    }

    /** Places a model point for one sign facing in block coordinates. */
    private void place(float x, float y, float z, float signYaw, boolean wall, float[] out) {
        local(x, y, z, out);
        // The fitted half-depth is taken off the wall offset, so a deep model is pulled back by
        // its thickness rather than centered at the offset.
        float moveZ = wall ? WALL_OFFSET - modelDepth : 0.0f;
        double angle = Math.toRadians(-signYaw - 180.0f);
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        float px = out[0];
        float pz = out[2] + moveZ;
        // Turns by the sign's facing, then maps -1..1 to 0..1 around the block center.
        out[0] = (px * cos + pz * sin) * 0.5f + 0.5f;
        out[1] = out[1] * 0.5f + 0.5f;
        out[2] = (-px * sin + pz * cos) * 0.5f + 0.5f;
    }

    private static int meshIndex(float signYaw, boolean wall) {
        if (wall) {
            // Rounds to the nearest 90° for walls (slots 16 to 19) or 22.5° otherwise. The masks
            // wrap any yaw: -90 gives 16 + 3 = 19, and 45 gives 2.
            return 16 + (Math.round(signYaw / 90.0f) & 3);
        }
        return Math.round(signYaw / 22.5f) & 15;
    }

    public Batch[] batches(float signYaw, boolean wall, double distance) {
        ensureBuilt();
        int index = meshIndex(signYaw, wall);
        if (model != null) {
            return modelBatches(index, signYaw, wall);
        }
        Batch[] batches = imageBatches[index];
        if (batches == null) {
            float[] mesh = mesh(signYaw, wall);
            Batch batch = new Batch();
            batch.vertexCount = VERTEX_COUNT;
            batch.vertices = new float[VERTEX_COUNT * Batch.STRIDE];
            for (int i = 0; i < VERTEX_COUNT; i++) {
                // Keeps position and UV (the first 5 floats) of each 8-float vertex and drops the
                // normal.
                System.arraycopy(mesh, i * STRIDE, batch.vertices, i * Batch.STRIDE, Batch.STRIDE);
            }
            batches = new Batch[]{batch};
            imageBatches[index] = batches;
        }
        // The batch is cached per facing, but the texture depends on distance, so it is resolved
        // on every call.
        batches[0].texture = texture.current(distance);
        return batches;
    }

    /**
     * Batches for the item form: the image quad or model centered in the unit
     * cube, independent of the sign's facing. The texture is resolved per call.
     */
    public Batch[] itemBatches(double distance) {
        ensureBuilt();
        if (model != null) {
            return modelBatches(ITEM, 0.0f, false);
        }
        Batch[] batches = imageBatches[ITEM];
        if (batches == null) {
            float max = Math.max(texture.width(), texture.height());
            if (max <= 0.0f) {
                max = 1.0f;
            }
            float x = texture.width() / max * 0.5f;
            float y = texture.height() / max * 0.5f;
            // Front face, then the back face wound the other way.
            Batch batch = new Batch();
            // Both faces lie on z = 0.5 without a face offset; only the winding differs.
            batch.vertexCount = 8;
            batch.vertices = new float[]{
                    0.5f - x, 0.5f - y, 0.5f,   0.0f, 1.0f,
                    0.5f + x, 0.5f - y, 0.5f,   1.0f, 1.0f,
                    0.5f + x, 0.5f + y, 0.5f,   1.0f, 0.0f,
                    0.5f - x, 0.5f + y, 0.5f,   0.0f, 0.0f,
                    0.5f - x, 0.5f - y, 0.5f,   0.0f, 1.0f,
                    0.5f - x, 0.5f + y, 0.5f,   0.0f, 0.0f,
                    0.5f + x, 0.5f + y, 0.5f,   1.0f, 0.0f,
                    0.5f + x, 0.5f - y, 0.5f,   1.0f, 1.0f,
            };
            batches = new Batch[]{batch};
            imageBatches[ITEM] = batches;
        }
        batches[0].texture = texture.current(distance);
        return batches;
    }

    /**
     * Cached model batches for one facing. The placement matrix is built once
     * per facing (the item slot fits the model into the unit cube); geometry
     * is re-emitted only when the sampled animation frame changes, bumping
     * each batch's revision.
     */
    private Batch[] modelBatches(int index, float signYaw, boolean wall) {
        ModelCache cache = modelCaches[index];
        if (cache == null) {
            cache = new ModelCache();
            if (index == ITEM) {
                // Makes the largest extent 1 and centers it at 0.5: extent 4 gives fit 0.5, size
                // 0.25, span 1. The spec's rotation, scale and offset are not applied here.
                float size = modelFit / 2.0f;
                cache.placement[10] = size;
                cache.placement[5] = size;
                cache.placement[0] = size;
                cache.placement[12] = 0.5f - modelCenterX * size;
                cache.placement[13] = 0.5f - modelCenterY * size;
                cache.placement[14] = 0.5f - modelCenterZ * size;
                cache.placement[15] = 1.0f;
            } else {
                float[] origin = new float[3];
                // place is affine, so the images of the origin and the unit axes give the whole
                // matrix: each axis column is its placed point minus the placed origin.
                place(0.0f, 0.0f, 0.0f, signYaw, wall, origin);
                for (int axis = 0; axis < 3; axis++) {
                    place(axis == 0 ? 1.0f : 0.0f, axis == 1 ? 1.0f : 0.0f,
                            axis == 2 ? 1.0f : 0.0f, signYaw, wall, point);
                    cache.placement[axis * 4] = point[0] - origin[0];
                    cache.placement[axis * 4 + 1] = point[1] - origin[1];
                    cache.placement[axis * 4 + 2] = point[2] - origin[2];
                }
                cache.placement[12] = origin[0];
                cache.placement[13] = origin[1];
                cache.placement[14] = origin[2];
                cache.placement[15] = 1.0f;
            }
            GltfScene.Group[] groups = model.groups();
            cache.vertices = new float[groups.length][];
            cache.colors = new int[groups.length][];
            cache.batches = new Batch[groups.length];
            for (int i = 0; i < groups.length; i++) {
                Batch batch = new Batch();
                batch.vertexCount = groups[i].vertexCount();
                batch.vertices = cache.vertices[i] = new float[batch.vertexCount * Batch.STRIDE];
                batch.colors = cache.colors[i] = new int[batch.vertexCount];
                batch.texture = texture.modelTexture(groups[i].texture);
                batch.blend = groups[i].blend;
                cache.batches[i] = batch;
            }
            modelCaches[index] = cache;
        }
        // Animation is sampled at 60 frames per second; a time of 0.5 s gives frame 30. Static
        // models stay at frame 0, so they are emitted once.
        int frame = model.isAnimated() ? (int) (texture.modelTime() * MODEL_FRAME_RATE) : 0;
        // A new cache starts at frame -1, so its first call always emits.
        if (cache.frame != frame) {
            // Re-emit geometry only when the sampled frame changes.
            model.pose(frame / MODEL_FRAME_RATE);
            model.emit(cache.placement, cache.vertices, cache.colors);
            cache.frame = frame;
            for (Batch batch : cache.batches) {
                // A changed revision tells consumers the vertex and color arrays were rewritten in
                // place.
                batch.revision++;
            }
        }
        return cache.batches;
    }

    public float[] mesh(float signYaw, boolean wall) {
        ensureBuilt();
        int index = meshIndex(signYaw, wall);
        float[] mesh = meshes[index];
        if (mesh == null) {
            mesh = buildMesh(signYaw, wall);
            meshes[index] = mesh;
        }
        return mesh;
    }

    /**
     * Block-space bounds for one facing, {@code minX, minY, minZ, maxX, maxY,
     * maxZ}: the mesh vertices for images, the placed rest bounds for models.
     */
    public float[] bounds(float signYaw, boolean wall) {
        ensureBuilt();
        int index = meshIndex(signYaw, wall);
        float[] box = bounds[index];
        if (box != null) {
            return box;
        }
        box = new float[]{
                Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        if (model == null) {
            float[] mesh = mesh(signYaw, wall);
            for (int i = 0; i < VERTEX_COUNT; i++) {
                extend(box, mesh[i * STRIDE], mesh[i * STRIDE + 1], mesh[i * STRIDE + 2]);
            }
        } else {
            float[] rest = model.restBounds();
            for (int corner = 0; corner < 8; corner++) {
                place(rest[(corner & 1) * 3], rest[1 + ((corner >> 1) & 1) * 3],
                        rest[2 + ((corner >> 2) & 1) * 3], signYaw, wall, point);
                extend(box, point[0], point[1], point[2]);
            }
            if (model.isAnimated()) {
                // Animated models may move beyond their rest pose: pad each
                // axis by half its extent on both sides.
                for (int axis = 0; axis < 3; axis++) {
                    // Each axis grows by half its extent on both sides; extent 1 becomes 2.
                    float margin = (box[axis + 3] - box[axis]) / 2.0f;
                    box[axis] -= margin;
                    box[axis + 3] += margin;
                }
            }
        }
        bounds[index] = box;
        return box;
    }

    private static void extend(float[] box, float x, float y, float z) {
        if (x < box[0]) {
            box[0] = x;
        }
        if (y < box[1]) {
            box[1] = y;
        }
        if (z < box[2]) {
            box[2] = z;
        }
        if (x > box[3]) {
            box[3] = x;
        }
        if (y > box[4]) {
            box[4] = y;
        }
        if (z > box[5]) {
            box[5] = z;
        }
    }

    /**
     * The back face visits the corners in reverse, flipping the winding so it faces the other way.
     */
    private static final int[] ORDER = {0, 1, 2, 3, 3, 2, 1, 0};
    private static final float[] U = {1.0f, 1.0f, 0.0f, 0.0f};
    private static final float[] V = {1.0f, 0.0f, 0.0f, 1.0f};

    private float[] buildMesh(float signYaw, boolean wall) {
        float moveZ = wall ? WALL_OFFSET : 0.0f;
        double angle = Math.toRadians(-signYaw - 180.0f);
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        float[] mesh = new float[VERTEX_COUNT * STRIDE];
        // Four front vertices, then the same corners in reverse order for the
        // back face; each face is nudged off the surface along its normal.
        for (int i = 0; i < VERTEX_COUNT; i++) {
            int v = ORDER[i];
            boolean front = i < 4;
            float x = base[v * 3];
            float y = base[v * 3 + 1];
            // Front and back are pushed 0.005 apart along local Z, so the two faces never
            // coincide.
            float z = base[v * 3 + 2] + moveZ + (front ? FACE_OFFSET : -FACE_OFFSET);
            float nz = front ? 1.0f : -1.0f;
            int o = i * STRIDE;
            mesh[o] = (x * cos + z * sin) * 0.5f + 0.5f;
            mesh[o + 1] = y * 0.5f + 0.5f;
            mesh[o + 2] = (-x * sin + z * cos) * 0.5f + 0.5f;
            mesh[o + 3] = U[v];
            mesh[o + 4] = V[v];
            // This is local ±Z turned by the same facing rotation as the positions.
            mesh[o + 5] = nz * sin;
            mesh[o + 6] = 0.0f;
            mesh[o + 7] = nz * cos;
        }
        return mesh;
    }
}
