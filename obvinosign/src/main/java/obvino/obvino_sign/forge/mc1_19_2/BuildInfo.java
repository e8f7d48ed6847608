/*
 * Holds the mod's version string as a compile-time constant.
 */
package obvino.obvino_sign.forge.mc1_19_2;

/**
 * ビルド定数.
 */
public final class BuildInfo {
    /** MOD のバージョン. */
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
