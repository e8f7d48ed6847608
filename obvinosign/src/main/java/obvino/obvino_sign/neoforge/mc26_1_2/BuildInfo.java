/*
 * Holds the build version string for the mod.
 */
package obvino.obvino_sign.neoforge.mc26_1_2;

/** Build metadata. */
public final class BuildInfo {

    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
