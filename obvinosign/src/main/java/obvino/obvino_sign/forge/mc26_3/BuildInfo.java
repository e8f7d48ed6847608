/*
 * Holds the build version string as a constant.
 */
package obvino.obvino_sign.forge.mc26_3;

public final class BuildInfo {

    /** ビルドのバージョン */
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
