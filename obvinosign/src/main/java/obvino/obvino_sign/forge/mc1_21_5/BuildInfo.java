/*
 * Holds the build's version label as a constant.
 */
package obvino.obvino_sign.forge.mc1_21_5;

/**
 * ビルドのバージョン定数。
 */
public final class BuildInfo {

    /** バージョンラベル。 */
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
