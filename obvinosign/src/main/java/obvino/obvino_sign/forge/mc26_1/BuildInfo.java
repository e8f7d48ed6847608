/*
 * Holds the release version string as a compile-time constant.
 */
package obvino.obvino_sign.forge.mc26_1;

public final class BuildInfo {
    /** リリースのバージョン表記。 */
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
