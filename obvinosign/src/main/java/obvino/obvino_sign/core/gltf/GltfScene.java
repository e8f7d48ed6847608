/*
 * Turns an animated glTF-style model into flat per-group vertex and colour arrays. The constructor
 * sorts each mesh primitive into a group keyed by texture and blend flag and adds up each group's
 * vertex budget. pose samples the first animation clip into per-node translation, rotation, scale
 * and morph weights, then rebuilds local and world matrices. emit reads those world matrices,
 * morphs, skins and shades each primitive, and appends quads to the caller's arrays, poses at 0
 * first if nothing has been posed yet, and reuses instance scratch buffers on every call.
 */
package obvino.obvino_sign.core.gltf;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates a model — plays its channels and builds the bone palettes — and turns the shaded pose into the flat
 * vertices the mesher consumes. Opaque groups come first, one per texture; blended groups follow.
 */
public final class GltfScene {

    /**
     * Floats per emitted vertex: x, y, z, u, v.
     */
    public static final int STRIDE = 5;
    private final GltfModel model;
    /**
     * One drawable group — a texture, blend flag and its private vertex budget.
     */
    public static final class Group {
        public final int texture;
        public final boolean blend;

        /**
         * Vertices emitted for this group per emit call: four per triangle, eight when
         * double-sided, added once for each node in draw order that uses the mesh. Callers size
         * their vertex arrays from it, times STRIDE.
         */
        int vertexCount;

        Group(int texture, boolean blend) {
            this.texture = texture;
            this.blend = blend;
        }

        public int vertexCount() {
            return vertexCount;
        }
    }
    private final Group[] groups;
    /**
     * groupIndex[mesh][primitive] = Group slot.
     */
    private final int[][] groupIndex;
    private final int nodeCount;
    private final float[] translation;
    private final float[] rotation;
    private final float[] scale;
    private final float[][] weights;
    private final float[] local;
    private final float[] global;

    /**
     * NaN until the first pose, so the first pose call never matches the cached time and always
     * runs.
     */
    private float posedTime = Float.NaN;
    private float[] restBounds;

    private final float[] matrix = new float[16];
    private final float[] globalMatrix = new float[16];
    private final float[] normal = new float[9];
    private final float[] sample = new float[4];
    /**
     * Scratch buffers that prepareJoints and transform grow to the largest skin or primitive seen
     * and never shrink; entries past the current count keep stale data.
     */
    private float[] jointMatrices = new float[0];

    private float[] jointNormals = new float[0];
    private float[] positions = new float[0];
    private int[] front = new int[0];
    private int[] back = new int[0];
    private final float[] lit = new float[3];
    /**
     * Next free vertex index in each group during an emit, reset to zero at its start.
     */
    private final int[] cursor;
    /**
     * Per-material base colours pre-linearised once, so lighting is linear but the source art is untouched.
     */
    private final float[] materialColor;
    /**
     * Transpose of the placement's upper 3x3, used to bring a face normal built from placed
     * positions back into model space.
     */
    private final float[] toModel = new float[9];

    public GltfScene(GltfModel model) {
        this.model = model;
        nodeCount = model.nodes.length;
        this.translation = new float[nodeCount * 3];
        this.rotation = new float[nodeCount * 4];
        this.scale = new float[nodeCount * 3];
        this.weights = new float[nodeCount][];
        this.local = new float[nodeCount * 16];
        this.global = new float[nodeCount * 16];

        List<Group> list = new ArrayList<>();
        this.groupIndex = new int[model.meshes.length][];
        // Pass 0 collects non-blended primitives and pass 1 blended ones, so every opaque group
        // gets a lower slot than every blended group.
        for (int pass = 0; pass < 2; pass++) {
            for (int m = 0; m < model.meshes.length; m++) {
                GltfModel.Primitive[] primitive = model.meshes[m].primitives;
                if(groupIndex[m] == null) groupIndex[m] = new int[primitive.length];
                for (int p = 0; p < primitive.length; p++) {
                    GltfModel.Material material = model.materials[primitive[p].material];
                    // alpha mode 2: blended
                    boolean blend = material.alphaMode == 2;
                    // Skips primitives that belong to the other pass.
                    if (blend != (pass == 1)) continue;
                    int slot = -1;
                    // Linear search for an existing group with the same texture and blend flag;
                    // primitives that match share one group.
                    for (int i = 0; i < list.size(); i++)
                        if (list.get(i).texture == material.texture && list.get(i).blend == blend) slot = i;
                    if (slot < 0) {
                        slot = list.size();
                        list.add(new Group(material.texture, blend));
                    }
                    this.groupIndex[m][p] = slot;
                }
            }
        }
        this.groups = list.toArray(new Group[0]);
        this.cursor = new int[groups.length];

        this.materialColor = new float[model.materials.length * 3];
        for (int i = 0; i < model.materials.length; i++)
            for (int c = 0; c < 3; c++)
                materialColor[i * 3 + c] = GltfLight.toLinear(model.materials[i].color[c]);
        // Vertex budgets follow the same node order emit walks, so a mesh used by two nodes is
        // counted twice.
        for (int node : model.order) {
            int mesh = model.nodes[node].mesh;
            if (mesh < 0) continue;
            GltfModel.Primitive[] primitive = model.meshes[mesh].primitives;
            int morphs = 0;
            for (int p = 0; p < primitive.length; p++) {
                int quads = primitive[p].indices.length / 3;
                boolean double_ = model.materials[primitive[p].material].doubleSided;
                // Each triangle becomes a quad with its last corner repeated, hence four vertices;
                // double-sided materials add a reversed copy. For example 12 indices (4 triangles)
                // double-sided give 4 * 4 * 2 = 32.
                groups[groupIndex[mesh][p]].vertexCount += quads * 4 * (double_ ? 2 : 1);
                morphs = Math.max(morphs, primitive[p].morphPositions.length);
            }
            // Only nodes whose mesh has morph targets get a weights row, sized to the largest
            // target count among its primitives.
            if (morphs > 0) weights[node] = new float[morphs];
        }
    }

    public GltfModel model() {
        return model;
    }

    public Group[] groups() {
        return groups;
    }

    public boolean isAnimated() {
        return model.animations.length > 0;
    }

    /**
     * Applies the first animation clip at tick to the node TRS, then rebuilds every node's world matrix in node order.
     *
     * @param tick playback time
     */
    public void pose(float tick) {
        // Repeated calls with the same tick keep the last pose and skip all work.
        if (tick == posedTime) return;
        posedTime = tick;

        for (int i = 0; i < nodeCount; i++) {
            GltfModel.Node n = model.nodes[i];
            System.arraycopy(n.translation, 0, translation, i * 3, 3);
            System.arraycopy(n.rotation, 0, rotation, i * 4, 4);
            System.arraycopy(n.scale, 0, scale, i * 3, 3);
            float[] target = weights[i];
            if (target == null) continue;
            // Default weights come from the node, else from its mesh; missing or short sources pad
            // the row with zeros.
            float[] source = n.weights != null ? n.weights : model.meshes[n.mesh].weights;
            for (int k = 0; k < target.length; k++) target[k] = source != null && k < source.length ? source[k] : 0f;
        }
        if (model.animations.length > 0) {
            GltfModel.Animation animation = model.animations[0];
            // Time wraps on the clip length; a zero-length clip is sampled at 0.
            float time = animation.duration > 0 ? tick % animation.duration : 0f;
            for (GltfModel.Channel channel : animation.channels) apply(channel, time);
        }

        // Node TRS comes from the animated arrays, while a node with an explicit matrix uses it
        // as-is and ignores animation.
        float[] t = new float[3], r = new float[4], s = new float[3];
        for (int i : model.order) {
            GltfModel.Node n = model.nodes[i];
            if (n.matrix != null) System.arraycopy(n.matrix, 0, matrix, 0, 16);
            else {
                System.arraycopy(translation, i * 3, t, 0, 3);
                System.arraycopy(rotation, i * 4, r, 0, 4);
                System.arraycopy(scale, i * 3, s, 0, 3);
                Mat4.compose(t, r, s, matrix);
            }
            System.arraycopy(matrix, 0, local, i * 16, 16);
            // Roots take their local matrix as world; children multiply the parent's world matrix,
            // which model.order must have filled before the child.
            if (n.parent < 0) System.arraycopy(matrix, 0, global, i * 16, 16);
            else {
                System.arraycopy(global, n.parent * 16, globalMatrix, 0, 16);
                float[] product = new float[16];
                Mat4.multiply(globalMatrix, matrix, product);
                System.arraycopy(product, 0, global, i * 16, 16);
            }
        }
    }

    // Channel paths: 0 translation, 1 rotation, 2 scale, 3 morph weights. Interpolation: 1 step, 2 cubic spline.
    private void apply(GltfModel.Channel channel, float time) {
        float[] times = channel.times, values = channel.values;
        // Cubic-spline keys store in-tangent, value and out-tangent, so a key is three times as
        // wide and the value sits one components-width in.
        int components = channel.components, keys = times.length;
        boolean cubic = channel.interpolation == 2;
        int keySize = cubic ? components * 3 : components, valueOffset = cubic ? components : 0;
        float[] out;
        int outOffset;
        if (channel.path == 3) {
            // Nodes without morph targets have no weights row.
            out = weights[channel.node];
            outOffset = 0;
            if (out == null) return;
        } else if (channel.path == 1) {
            out = rotation;
            outOffset = channel.node * 4;
        } else {
            out = channel.path == 0 ? translation : scale;
            outOffset = channel.node * 3;
        }
        // Morph channels write at most as many weights as the node's row holds, so extra target
        // values are dropped.
        int count = channel.path == 3 ? Math.min(components, out.length) : components;

        int key;
        // Clamps before the first and after the last key; otherwise binary search keeps times[lo]
        // <= time < times[hi]. For times {0, 1, 2} and time 1.5 the loop ends with lo = 1, hi = 2.
        if (time <= times[0]) key = 0;
        else if (time >= times[keys - 1]) key = keys - 1;
        else {
            int lo = 0, hi = keys - 1;
            while (hi - lo > 1) {
                int mid = (lo + hi) >>> 1;
                if (times[mid] <= time) lo = mid;
                else hi = mid;
            }
            key = lo;
        }

        // Step interpolation and clamped times copy a single key's value with no blending.
        boolean held = key == keys - 1 || time <= times[0] || channel.interpolation == 1;
        if (held) {
            System.arraycopy(values, key * keySize + valueOffset, out, outOffset, count);
            if (channel.path == 1) normalizeRotation(out, outOffset);
            return;
        }
        float span = times[key + 1] - times[key];
        // Fraction between the two keys; with keys at 1 and 2 and time 1.5, u = 0.5. A zero span
        // gives u = 0 so no division by zero occurs.
        float u = span > 0 ? (time - times[key]) / span : 0f;
        int a = key * keySize + valueOffset, b = (key + 1) * keySize + valueOffset;
        if (cubic) {
            float u2 = u * u, u3 = u2 * u;
            // Hermite basis weights for the start value, start tangent, end value and end tangent.
            float h00 = 2 * u3 - 3 * u2 + 1, h10 = u3 - 2 * u2 + u, h01 = -2 * u3 + 3 * u2, h11 = u3 - u2;
            // a + components reaches key a's out-tangent and b - components key b's in-tangent;
            // tangents are scaled by span because they are stored per unit time.
            for (int c = 0; c < count; c++) out[outOffset + c] = h00 * values[a + c] + h10 * span * values[a + components + c] + h01 * values[b + c] + h11 * span * values[b - components + c];
            if (channel.path == 1) normalizeRotation(out, outOffset);
        } else if (channel.path == 1) {
            // Linear rotations are slerped into the scratch sample rather than lerped
            // component-wise.
            Mat4.slerp(values, a, values, b, u, sample);
            System.arraycopy(sample, 0, out, outOffset, 4);
        } else {
            for (int c = 0; c < count; c++) out[outOffset + c] = values[a + c] + (values[b + c] - values[a + c]) * u;
        }
    }

    /**
     * Copies a quaternion out, normalises it and writes it back, because step and cubic results
     * are not guaranteed unit length.
     */
    private void normalizeRotation(float[] array, int offset) {
        System.arraycopy(array, offset, sample, 0, 4);
        Mat4.normalize4(sample);
        System.arraycopy(sample, 0, array, offset, 4);
    }

    /**
     * Skins and shades every primitive into vertices[group][] / colors[group][] (indexed by {@link #groups()}), applying
     * placement after the node and joint matrices. A negative-determinant placement flips front faces.
     *
     * @param placement 4x4 model-to-object transform
     */
    public void emit(float[] placement, float[][] vertices, int[][] colors) {
        // Guarantees world matrices exist even if pose was never called.
        if (Float.isNaN(posedTime)) pose(0f);
        for (int i = 0; i < cursor.length; i++) cursor[i] = 0;
        // placement is read as column-major, so placement[row * 4 + column] is element (column,
        // row); storing it at toModel[column * 3 + row] yields the transpose.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++) toModel[column * 3 + row] = placement[row * 4 + column];

        for (int nodeIndex : model.order) {
            GltfModel.Node node = model.nodes[nodeIndex];
            if (node.mesh < 0) continue;
            GltfModel.Mesh mesh = model.meshes[node.mesh];
            GltfModel.Skin skin = node.skin >= 0 ? model.skins[node.skin] : null;
            System.arraycopy(global, nodeIndex * 16, globalMatrix, 0, 16);
            // Unskinned vertices go straight through placement times the node's world matrix.
            Mat4.multiply(placement, globalMatrix, matrix);

            // A negative determinant means the combined transform mirrors, so write swaps winding
            // to keep faces pointing outward.
            boolean mirrored = Mat4.determinant3(matrix) < 0;
            Mat4.normalMatrix(globalMatrix, normal);
            // Per-vertex normals use only the node's world matrix, without placement, and the
            // normal matrix is negated when that matrix mirrors.
            if (Mat4.determinant3(globalMatrix) < 0) negate(normal, 0);
            if (skin != null) {
                // Skinned vertices bypass the node matrix, since the joint matrices already carry
                // placement, so only the placement decides mirroring.
                mirrored = Mat4.determinant3(placement) < 0;
                prepareJoints(skin, placement);
            }

            for (int p = 0; p < mesh.primitives.length; p++) {
                GltfModel.Primitive primitive = mesh.primitives[p];
                GltfModel.Material material = model.materials[primitive.material];
                int group = groupIndex[node.mesh][p];
                transform(primitive, skin, weights[nodeIndex], material);
                cursor[group] = write(primitive, material, mirrored, vertices[group], colors[group], cursor[group]);
            }
        }
    }

    private static void negate(float[] array, int offset) {
        for (int i = 0; i < 9; i++) array[offset + i] = -array[offset + i];
    }

    private void prepareJoints(GltfModel.Skin skin, float[] placement) {
        int count = skin.joints.length;
        // Both joint buffers grow together and only when a skin has more joints than any seen
        // before.
        if (jointMatrices.length < count * 16) {
            jointMatrices = new float[count * 16];
            jointNormals = new float[count * 9];
        }
        float[] inverse = new float[16], node = new float[16], product = new float[16], skinning = new float[16];
        float[] skinningNormal = new float[9];
        for (int j = 0; j < count; j++) {
            if (skin.joints[j] < 0) System.arraycopy(Mat4.identity(), 0, skinning, 0, 16);
            else {
                System.arraycopy(global, skin.joints[j] * 16, node, 0, 16);
                System.arraycopy(skin.inverseBind, j * 16, inverse, 0, 16);
                Mat4.multiply(node, inverse, skinning);
            }
            // Joint matrix = placement * jointWorld * inverseBind; a joint index below zero
            // contributes identity instead.
            Mat4.multiply(placement, skinning, product);
            System.arraycopy(product, 0, jointMatrices, j * 16, 16);
            // Joint normal matrices exclude placement, matching the unskinned normal path so
            // lighting stays in model space.
            Mat4.normalMatrix(skinning, skinningNormal);
            if (Mat4.determinant3(skinning) < 0) negate(skinningNormal, 0);
            System.arraycopy(skinningNormal, 0, jointNormals, j * 9, 9);
        }
    }

    private void transform(GltfModel.Primitive primitive, GltfModel.Skin skin, float[] morph, GltfModel.Material material) {
        int count = primitive.vertexCount;
        if (positions.length < count * 3) {
            positions = new float[count * 3];
            front = new int[count];
            back = new int[count];
        }
        float[] basePositions = primitive.positions, baseNormals = primitive.normals;
        // Morph targets beyond the node's weights row, or beyond the primitive's targets, are
        // ignored.
        int morphs = morph == null ? 0 : Math.min(morph.length, primitive.morphPositions.length);
        int influences = skin == null ? 0 : primitive.influences;
        float[] nodeMatrix = matrix, nodeNormal = normal;

        for (int i = 0; i < count; i++) {
            float px = basePositions[i * 3], py = basePositions[i * 3 + 1], pz = basePositions[i * 3 + 2];
            float nx = 0f, ny = 0f, nz = 0f;
            if (baseNormals != null) {
                nx = baseNormals[i * 3];
                ny = baseNormals[i * 3 + 1];
                nz = baseNormals[i * 3 + 2];
            }
            for (int t = 0; t < morphs; t++) {
                float w = morph[t];
                // Zero-weight targets are skipped; null position or normal deltas for a target are
                // skipped individually.
                if (w == 0f) continue;
                float[] dp = primitive.morphPositions[t];
                if (dp != null) {
                    px += dp[i * 3] * w;
                    py += dp[i * 3 + 1] * w;
                    pz += dp[i * 3 + 2] * w;
                }
                float[] dn = primitive.morphNormals[t];
                if (dn != null && baseNormals != null) {
                    nx += dn[i * 3] * w;
                    ny += dn[i * 3 + 1] * w;
                    nz += dn[i * 3 + 2] * w;
                }
            }

            float x, y, z, lx, ly, lz;
            if (influences > 0) {
                x = y = z = lx = ly = lz = 0f;
                // Linear blend skinning: each influence adds its weight times the
                // joint-transformed position and normal; zero weights and joint indices outside
                // the skin are skipped, so weights are not renormalised.
                for (int k = 0; k < influences; k++) {
                    float w = primitive.weights[i * influences + k];
                    if (w == 0f) continue;
                    int joint = primitive.joints[i * influences + k];
                    if (joint < 0 || joint >= skin.joints.length) continue;
                    int o = joint * 16;
                    x += w * (jointMatrices[o] * px + jointMatrices[o + 4] * py + jointMatrices[o + 8] * pz + jointMatrices[o + 12]);
                    y += w * (jointMatrices[o + 1] * px + jointMatrices[o + 5] * py + jointMatrices[o + 9] * pz + jointMatrices[o + 13]);
                    z += w * (jointMatrices[o + 2] * px + jointMatrices[o + 6] * py + jointMatrices[o + 10] * pz + jointMatrices[o + 14]);
                    int q = joint * 9;
                    lx += w * (jointNormals[q] * nx + jointNormals[q + 3] * ny + jointNormals[q + 6] * nz);
                    ly += w * (jointNormals[q + 1] * nx + jointNormals[q + 4] * ny + jointNormals[q + 7] * nz);
                    lz += w * (jointNormals[q + 2] * nx + jointNormals[q + 5] * ny + jointNormals[q + 8] * nz);
                }
            } else {
                x = nodeMatrix[0] * px + nodeMatrix[4] * py + nodeMatrix[8] * pz + nodeMatrix[12];
                y = nodeMatrix[1] * px + nodeMatrix[5] * py + nodeMatrix[9] * pz + nodeMatrix[13];
                z = nodeMatrix[2] * px + nodeMatrix[6] * py + nodeMatrix[10] * pz + nodeMatrix[14];
                lx = nodeNormal[0] * nx + nodeNormal[3] * ny + nodeNormal[6] * nz;
                ly = nodeNormal[1] * nx + nodeNormal[4] * ny + nodeNormal[7] * nz;
                lz = nodeNormal[2] * nx + nodeNormal[5] * ny + nodeNormal[8] * nz;
            }

            positions[i * 3] = x;
            positions[i * 3 + 1] = y;
            positions[i * 3 + 2] = z;
            // Without vertex normals no per-vertex colours are computed; write shades such
            // primitives per face instead.
            if (baseNormals == null) continue;
            float length = (float) Math.sqrt(lx * lx + ly * ly + lz * lz);
            // A zero-length normal is left as zero rather than divided.
            if (length > 0) {
                lx /= length;
                ly /= length;
                lz /= length;
            }
            front[i] = color(primitive, material, i, lx, ly, lz);
            if (material.doubleSided) back[i] = color(primitive, material, i, -lx, -ly, -lz);
        }
    }

    private int color(GltfModel.Primitive primitive, GltfModel.Material material, int vertex, float nx, float ny, float nz) {
        float r = material.color[0], g = material.color[1], b = material.color[2], a = material.color[3];
        // Lit materials shade from the pre-linearised colour and convert back to display range;
        // unlit ones use the material colour unchanged.
        if (!material.unlit) {
            int m = primitive.material * 3;
            GltfLight.shade(materialColor[m], materialColor[m + 1], materialColor[m + 2], material.metallic, material.roughness, nx, ny, nz, 1f, lit);
            r = GltfLight.toDisplay(lit[0]) / 255f;
            g = GltfLight.toDisplay(lit[1]) / 255f;
            b = GltfLight.toDisplay(lit[2]) / 255f;
        }
        // Vertex colours tint RGB, and tint alpha only when the alpha mode is not opaque.
        if (primitive.colors != null) {
            r *= primitive.colors[vertex * 4];
            g *= primitive.colors[vertex * 4 + 1];
            b *= primitive.colors[vertex * 4 + 2];
            // alpha mode 0: opaque
            if (material.alphaMode != 0) a *= primitive.colors[vertex * 4 + 3];
        }
        r += material.emissive[0];
        g += material.emissive[1];
        b += material.emissive[2];
        // Packs clamped channels as ARGB, alpha in the top byte.
        return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float v) {
        // Scales to 0..255, rounds and clamps, so 1.2 maps to 255 and -0.1 to 0.
        return Math.max(0, Math.min(255, Math.round(v * 255)));
    }

    private int write(GltfModel.Primitive primitive, GltfModel.Material material, boolean mirrored, float[] vertices, int[] colors, int count) {
        int[] indices = primitive.indices;
        float[] uv = primitive.cornerUv;
        boolean perVertex = primitive.normals != null;
        boolean double_ = material.doubleSided;

        // Steps whole triangles; leftover indices that do not form a full triangle are ignored.
        for (int i = 0; i + 2 < indices.length; i += 3) {
            // Corners keep their own index so UVs, which are stored per corner, follow the swap
            // when mirrored.
            int c0 = i, c1 = mirrored ? i + 2 : i + 1, c2 = mirrored ? i + 1 : i + 2;
            int v0 = indices[c0], v1 = indices[c1], v2 = indices[c2];
            int f0, f1, f2, b0 = 0, b1 = 0, b2 = 0;
            if (perVertex) {
                f0 = front[v0];
                f1 = front[v1];
                f2 = front[v2];
                if (double_) {
                    b0 = back[v0];
                    b1 = back[v1];
                    b2 = back[v2];
                }
            } else {
                // Flat shading: the face normal is the cross product of two edges of the placed
                // triangle, mapped back by toModel and normalised.
                float ax = positions[v0 * 3], ay = positions[v0 * 3 + 1], az = positions[v0 * 3 + 2];
                float ux = positions[v1 * 3] - ax, uy = positions[v1 * 3 + 1] - ay, uz = positions[v1 * 3 + 2] - az;
                float wx = positions[v2 * 3] - ax, wy = positions[v2 * 3 + 1] - ay, wz = positions[v2 * 3 + 2] - az;
                float cx = uy * wz - uz * wy, cy = uz * wx - ux * wz, cz = ux * wy - uy * wx;
                float nx = toModel[0] * cx + toModel[3] * cy + toModel[6] * cz;
                float ny = toModel[1] * cx + toModel[4] * cy + toModel[7] * cz;
                float nz = toModel[2] * cx + toModel[5] * cy + toModel[8] * cz;
                float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                if (length > 0) {
                    nx /= length;
                    ny /= length;
                    nz /= length;
                }
                f0 = color(primitive, material, v0, nx, ny, nz);
                f1 = color(primitive, material, v1, nx, ny, nz);
                f2 = color(primitive, material, v2, nx, ny, nz);
                if (double_) {
                    b0 = color(primitive, material, v0, -nx, -ny, -nz);
                    b1 = color(primitive, material, v1, -nx, -ny, -nz);
                    b2 = color(primitive, material, v2, -nx, -ny, -nz);
                }
            }
            // The third corner is written twice so every triangle fills a four-vertex quad,
            // matching the budget counted in the constructor.
            count = put(vertices, colors, count, v0, c0, f0, uv);
            count = put(vertices, colors, count, v1, c1, f1, uv);
            count = put(vertices, colors, count, v2, c2, f2, uv);
            count = put(vertices, colors, count, v2, c2, f2, uv);
            // The back face repeats the corners in reverse winding, v0, v2, v1, v1, with the
            // back-side colours.
            if (double_) {
                count = put(vertices, colors, count, v0, c0, b0, uv);
                count = put(vertices, colors, count, v2, c2, b2, uv);
                count = put(vertices, colors, count, v1, c1, b1, uv);
                count = put(vertices, colors, count, v1, c1, b1, uv);
            }
        }
        return count;
    }

    private int put(float[] vertices, int[] colors, int count, int vertex, int corner, int color, float[] uv) {
        // Writes vertex number count at count * STRIDE and returns the next index, so callers
        // chain the returned count.
        int o = count * STRIDE;
        vertices[o] = positions[vertex * 3];
        vertices[o + 1] = positions[vertex * 3 + 1];
        vertices[o + 2] = positions[vertex * 3 + 2];
        vertices[o + 3] = uv[corner * 2];
        vertices[o + 4] = uv[corner * 2 + 1];
        colors[count] = color;
        return count + 1;
    }

    /**
     * Min/max bounds of the rest pose; computed once.
     */
    public float[] restBounds() {
        // Computed once and cached; later changes to pose do not refresh it.
        if (restBounds != null) return restBounds;
        return restBounds = computeRestBounds();
    }

    private float[] computeRestBounds() {
        // Leaves the scene posed at time 0, so a following pose(0f) returns early.
        pose(0f);
        float[][] v = new float[groups.length][];
        int[][] c = new int[groups.length][];
        for (int i = 0; i < groups.length; i++) {
            v[i] = new float[groups[i].vertexCount * STRIDE];
            c[i] = new int[groups[i].vertexCount];
        }
        // Identity placement keeps bounds in model space; arrays are sized exactly from each
        // group's budget.
        emit(Mat4.identity(), v, c);

        // Layout is minX, minY, minZ, maxX, maxY, maxZ; with no vertices the infinities are
        // returned unchanged.
        float[] b = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        for (int i = 0; i < groups.length; i++)
            for (int q = 0; q < groups[i].vertexCount; q++)
                for (int axis = 0; axis < 3; axis++) {
                    float value = v[i][q * STRIDE + axis];
                    if (value < b[axis]) b[axis] = value;
                    if (value > b[axis + 3]) b[axis + 3] = value;
                }
        return b;
    }
}
