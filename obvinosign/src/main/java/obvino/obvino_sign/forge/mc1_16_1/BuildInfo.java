/*
 * Holds the build's version string as a compile-time constant.
 */
package obvino.obvino_sign.forge.mc1_16_1;

public final class BuildInfo {
    private BuildInfo() { }

    public static final String VERSION = "4.0.0";
}
