/*
 * Holds the build version string as a constant.
 */
package obvino.obvino_sign.forge.mc1_21_4;

/**
 * ビルド定数。
 */
public final class BuildInfo {

    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
