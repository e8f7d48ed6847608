/*
 * Holds the mod's version string as a single constant; the class cannot be instantiated.
 */
package obvino.obvino_sign.forge.mc1_12_2;

/**
 * The mod version.
 */
public final class BuildInfo {
    public static final String VERSION = "4.0.0";

    private BuildInfo() {}
}
