/*
 * Holds the mod version as a compile-time string constant.
 */
package obvino.obvino_sign.forge.mc26_1_2;

public final class BuildInfo {
    public static final String VERSION = "4.0.0";

    private BuildInfo() {}
}
