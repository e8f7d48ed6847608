/*
 * Holds the build's version string as a compile-time constant.
 */
package obvino.obvino_sign.forge.mc1_21_11;

// ビルドのバージョン情報
public final class BuildInfo {
	public static final String VERSION = "4.0.0";

	private BuildInfo() {}
}
