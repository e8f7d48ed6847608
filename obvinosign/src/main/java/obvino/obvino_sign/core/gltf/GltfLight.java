package obvino.obvino_sign.core.gltf;

/** Fixed-light shading and gamma 2.2 conversion tables. */
final class GltfLight {

    /**
     * Holds only static tables and static shading functions, so it is never instantiated.
     */
    private GltfLight() {}

    // 8-bit display value -> linear, gamma 2.2
    private static final float[] TO_LINEAR = new float[256];

    static {
        // Precomputes the 256 possible 8-bit inputs so per-texel conversion is a single lookup.
        for (int i = 0; i < 256; i++) {
            TO_LINEAR[i] = (float) Math.pow(i / 255.0, 2.2);
        }
    }

    /**
     * The mask wraps out-of-range input instead of throwing, so 256 maps to 0 and -1 maps to 255.
     */
    static float toLinear(int c) { return TO_LINEAR[c & 255]; }

    /**
     * Clamps to 0..1 before the power: 0 or less gives 0, and 1.5 gives the same as 1.
     */
    static float toLinear(float c) {
        if (c <= 0f) {
            return 0f;
        }
        return (float) Math.pow(Math.min(c, 1f), 2.2);
    }

    /** Inverse of {@link #TO_LINEAR}, rounded once into a 4096-entry table. */
    private static final byte[] TO_DISPLAY = new byte[4097];

    static {
        // 4097 entries because toDisplay rounds up to index 4096 for inputs just below 1.
        for (int i = 0; i <= 4096; i++) {
            TO_DISPLAY[i] = (byte) Math.round(Math.pow(i / 4096.0, 1.0 / 2.2) * 255);
        }
    }

    /** Display-referred 0..255 from a 0..1 linear value; values >= 1 saturate. */
    static int toDisplay(float linear) {
        // The negated comparison also sends NaN to 0.
        if (!(linear > 0f)) {
            return 0; // also catches NaN
        }
        if (linear >= 1f) {
            return 255;
        }
        // Adding 0.5 rounds to the nearest entry. For example, 0.5 gives 2048.5, index 2048, which
        // is about 186.
        return TO_DISPLAY[(int) (linear * 4096f + 0.5f)] & 255;
    }

    // Fixed lighting environment: sky/ground hemisphere, one sun and a fixed view direction
    private static final float SKY = 0.39f, GROUND = 0.21f;
    private static final float SUN_X = 0.088f, SUN_Y = 0.894f, SUN_Z = 0.440f;
    private static final float SUN = 0.68f;
    private static final float SUN_GLARE = 2.4f;
    private static final float MIRROR_SKY = 1.0f, MIRROR_GROUND = 0.16f;
    /** Fixed view direction. */
    private static final float VIEW_X = 0f, VIEW_Y = 0.196f, VIEW_Z = 0.981f;

    /**
     * Shades one point with the fixed sky, ground and sun lights and writes the
     * resulting linear RGB to {@code out}.
     */
    static void shade(float baseR, float baseG, float baseB,
                      float metallic, float roughness,
                      float nx, float ny, float nz, float occlusion, float[] out) {
        // Clamped because out-of-range material factors would push F0 outside the base colour
        // range.
        metallic = metallic < 0f ? 0f : (metallic > 1f ? 1f : metallic);
        // Roughness stays at 0.04 or more so a2 never reaches 0; with a2 = 0 and nh = 1 the
        // distribution would be 0/0.
        roughness = roughness < 0.04f ? 0.04f : (roughness > 1f ? 1f : roughness);
        // cosine between the normal and the view direction
        float facing = nx * VIEW_X + ny * VIEW_Y + nz * VIEW_Z;
        // The absolute value lets normals that face away, as on double-sided faces, still get
        // grazing reflection.
        float viewAbs = facing < 0f ? -facing : facing;
        // sun term plus a sky/ground hemisphere ambient weighted by the normal's up component
        float nl = Math.max(0f, nx * SUN_X + ny * SUN_Y + nz * SUN_Z);
        // Blends from GROUND at ny = -1 to SKY at ny = 1; occlusion darkens only ambient and
        // reflection, not the sun.
        float ambient = (GROUND + (SKY - GROUND) * (0.5f + 0.5f * ny)) * occlusion;
        // Metals get no diffuse term; all of their colour comes from F0.
        float diffuse = (ambient + SUN * nl) * (1f - metallic);

        // F0 interpolates linearly between 0.04 (dielectric) and the base colour (metal)
        float f0r = 0.04f + (baseR - 0.04f) * metallic;
        float f0g = 0.04f + (baseG - 0.04f) * metallic;
        float f0b = 0.04f + (baseB - 0.04f) * metallic;

        float glare = 0f, cosH = 0f;
        // With nl and facing both positive, the visibility denominators below stay above 0.
        if (nl > 0f && facing > 0f) {
            // half vector: sun direction plus view direction
            float hx = 0.088f, hy = 1.09f, hz = 1.421f;
            float l = (float) Math.sqrt(hx * hx + hy * hy + hz * hz);
            hx /= l; hy /= l; hz /= l;
            float nh = Math.max(0f, nx * hx + ny * hy + nz * hz);
            float vdh = Math.max(0f, VIEW_X * hx + VIEW_Y * hy + VIEW_Z * hz);
            float alpha = roughness * roughness;
            float a2 = alpha * alpha;
            float d = nh * nh * (a2 - 1f) + 1f;
            float ndf = a2 / ((float) Math.PI * d * d);
            float k = alpha * 0.5f;
            float vis = 1f / (4f * (nl * (1f - k) + k) * (facing * (1f - k) + k));
            // Capped at 4 before scaling, so very smooth surfaces cannot produce unbounded
            // highlights.
            glare = Math.min(4f, ndf * vis) * nl * SUN_GLARE;
            float f = 1f - vdh;
            cosH = pow5(f);
        }

        // Assumes a unit-length normal; this is the y of 2(N·V)N - V.
        float reflY = 2f * facing * ny - VIEW_Y; // y of the view direction reflected about the normal
        // smoothstep of reflY over -1..1
        float rt = 0.5f + 0.5f * reflY;
        rt = rt < 0f ? 0f : (rt > 1f ? 1f : rt);
        rt = rt * rt * (3f - 2f * rt);
        float sharp = MIRROR_GROUND + (MIRROR_SKY - MIRROR_GROUND) * rt;
        float ambSky = (GROUND + (SKY - GROUND) * (0.5f + 0.5f * ny)) * 1.6f;
        // Rough surfaces fade from the sharp sky/ground mirror toward the softer ambient sky.
        float refl = (sharp + (ambSky - sharp) * roughness) * occlusion;
        float f = 1f - viewAbs;
        // Smoother surfaces get more grazing-angle reflection; at roughness 1 this term is 0.
        float cosView = pow5(f) * (1f - roughness);

        // out needs at least 3 elements. The result is linear and unclamped and can exceed 1;
        // toDisplay saturates it.
        out[0] = baseR * diffuse + glare * (f0r + (1f - f0r) * cosH)
                + refl * (f0r + (1f - f0r) * cosView);
        out[1] = baseG * diffuse + glare * (f0g + (1f - f0g) * cosH)
                + refl * (f0g + (1f - f0g) * cosView);
        out[2] = baseB * diffuse + glare * (f0b + (1f - f0b) * cosH)
                + refl * (f0b + (1f - f0b) * cosView);
    }

    private static float pow5(float value) {
        float squared = value * value;
        return squared * squared * value;
    }
}
