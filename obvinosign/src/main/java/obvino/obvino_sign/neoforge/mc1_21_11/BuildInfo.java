/*
 * Holds the mod's version string as one constant.
 */
package obvino.obvino_sign.neoforge.mc1_21_11;

/** The mod version. */
public final class BuildInfo {

    public static final String VERSION = "4.0.0";

    private BuildInfo() {}
}
