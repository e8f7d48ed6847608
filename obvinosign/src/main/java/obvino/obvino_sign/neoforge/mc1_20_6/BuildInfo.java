/*
 * Holds the mod's version string as one compile-time constant.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

/** Mod 自身のバージョンを一箇所で定義する。 */
public final class BuildInfo {
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
