/*
 * Holds the build version string as a single constant.
 */
package obvino.obvino_sign.forge.mc1_12;

public final class BuildInfo {
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
