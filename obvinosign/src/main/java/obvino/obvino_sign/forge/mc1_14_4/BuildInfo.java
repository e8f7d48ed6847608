/*
 * Holds the build version as a constant and is never instantiated.
 */
package obvino.obvino_sign.forge.mc1_14_4;

/** ビルド情報 */
public final class BuildInfo {
    /** このビルドのバージョン */
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
