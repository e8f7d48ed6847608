/*
 * Holds constants fixed at build time; it cannot be instantiated.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

public final class BuildInfo {
    /**
     * ビルドに埋め込まれた MarumaSign のバージョン。
     */
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
