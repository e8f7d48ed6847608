/*
 * Exposes the build version as a compile-time string constant.
 */
package obvino.obvino_sign.forge.mc26_1_1;

/** ビルド時実値を文字列定数にする。 */
public final class BuildInfo {
    public static final String VERSION = "4.0.0";
    private BuildInfo() {}
}
