/*
 * Holds the build's version string as a constant; no instances are made.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

public final class BuildInfo {
	public static final String VERSION = "4.0.0";

	private BuildInfo() {
	}
}
