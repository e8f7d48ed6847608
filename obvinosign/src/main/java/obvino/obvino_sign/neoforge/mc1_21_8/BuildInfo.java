/*
 * Holds the build's version string as a compile-time constant.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

/**
 * ビルド情報。
 */
public final class BuildInfo {

    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
