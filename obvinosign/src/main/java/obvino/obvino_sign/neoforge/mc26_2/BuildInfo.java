/*
 * Holds the version string of this build as a constant.
 */
package obvino.obvino_sign.neoforge.mc26_2;

/**
 * バージョン定数。
 */
public final class BuildInfo {
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
