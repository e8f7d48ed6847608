/*
 * Holds the release version as one public string constant.
 */
package obvino.obvino_sign.neoforge.mc26_3;

/** The release version. */
public final class BuildInfo {
    private BuildInfo() {
    }

    public static final String VERSION = "4.0.0";
}
