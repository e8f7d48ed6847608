/*
 * Holds a decoded glTF as plain arrays that refer to each other by integer index: nodes point to
 * their parent, children, mesh and skin, primitives point to a material, and materials point to a
 * texture, with -1 meaning "none" for the node links. Only code in this package can construct the
 * model and fill its package-private fields. Outside the package it is read through the public
 * texture, material-mode and count accessors. Every array starts empty, so a model that was never
 * filled reports zero textures and no animation.
 */
package obvino.obvino_sign.core.gltf;

/**
 * A decoded glTF: node hierarchy, meshes, skins, materials, textures and animations.
 */
public final class GltfModel {

    GltfModel() { }

    /**
     * Values for Material.alphaMode; a new material starts as ALPHA_OPAQUE.
     */
    public static final int ALPHA_OPAQUE = 0;
    public static final int ALPHA_MASK = 1;
    public static final int ALPHA_BLEND = 2;

    public static final class Texture {
        public final int width;
        public final int height;
        /** ARGB, top-left origin. */
        public final int[] pixels;

        Texture(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }

    /**
     * Mutable holder whose defaults are the glTF spec defaults: white opaque base colour, no
     * emission, and metallic and roughness of 1.
     */
    public static final class Material {
        /** Index into the model's textures. */
        public int texture;
        /** baseColorFactor. */
        final float[] color = {1f, 1f, 1f, 1f};
        /** emissiveFactor. */
        final float[] emissive = {0f, 0f, 0f};
        float metallic = 1f;
        float roughness = 1f;
        public int alphaMode = ALPHA_OPAQUE;
        public boolean doubleSided;
        /** Skips lighting. */
        boolean unlit;
    }

    /**
     * The rotation is a quaternion in x, y, z, w order, starting at identity. The matrix, weights
     * and the mesh and skin links stay null or -1 unless they are set.
     */
    static final class Node {
        int parent = -1;
        int[] children = new int[0];
        float[] translation = {0f, 0f, 0f};
        float[] rotation = {0f, 0f, 0f, 1f};
        float[] scale = {1f, 1f, 1f};
        float[] matrix;
        int mesh = -1;
        int skin = -1;
        float[] weights;
    }

    /**
     * Vertex attributes are flat float arrays with vertexCount entries per component. The morph
     * arrays stay empty when the primitive has no targets.
     */
    static final class Primitive {
        int vertexCount;
        float[] positions;
        float[] normals;
        float[] tangents;
        float[] colors;
        int influences;
        int[] joints;
        float[] weights;
        int[] indices;
        float[] cornerUv;
        int material;
        // morph target deltas
        float[][] morphPositions = new float[0][];
        float[][] morphNormals = new float[0][];
    }

    static final class Mesh {
        Primitive[] primitives = new Primitive[0];
        float[] weights; // default morph weights
    }

    static final class Skin {
        int[] joints = new int[0];
        float[] inverseBind;
    }

    /**
     * path takes a PATH_* value and interpolation an INTERPOLATION_* value. Both are declared
     * below.
     */
    static final class Channel {
        int node;
        int path;          // PATH_*
        int interpolation; // INTERPOLATION_*
        float[] times;
        float[] values;    // keyframes x components; cubic holds in-tangent/value/out-tangent
        int components;
    }

    static final class Animation {
        Channel[] channels = new Channel[0];
        float duration;
    }

    static final int PATH_TRANSLATION = 0, PATH_ROTATION = 1, PATH_SCALE = 2, PATH_WEIGHTS = 3;
    static final int INTERPOLATION_LINEAR = 0, INTERPOLATION_STEP = 1, INTERPOLATION_CUBIC = 2;

    /**
     * These start as empty arrays rather than null, so the accessors below work on an unfilled
     * model.
     */
    Node[] nodes = new Node[0];
    int[] order = new int[0];
    Mesh[] meshes = new Mesh[0];
    Skin[] skins = new Skin[0];
    Material[] materials = new Material[0];
    Texture[] textures = new Texture[0];
    Animation[] animations = new Animation[0];
    int triangleCount;
    int bakedCount;

    public int textureCount() {
        return textures.length;
    }

    public Texture texture(int index) {
        // There is no range check, so an index outside 0..textureCount()-1 throws
        // ArrayIndexOutOfBoundsException.
        return textures[index];
    }

    public int triangleCount() {
        return triangleCount;
    }

    public int bakedCount() {
        return bakedCount;
    }

    /**
     * Returns true as soon as any animation exists, even one with no channels.
     */
    public boolean isAnimated() {
        return animations.length > 0;
    }
}
