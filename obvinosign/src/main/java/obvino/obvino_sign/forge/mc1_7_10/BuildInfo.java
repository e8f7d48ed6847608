/*
 * Holds the build's version string; the class cannot be instantiated.
 */
package obvino.obvino_sign.forge.mc1_7_10;

/** Build constants. */
public final class BuildInfo {
    public static final String VERSION = "4.0.0";

    private BuildInfo() {}
}
