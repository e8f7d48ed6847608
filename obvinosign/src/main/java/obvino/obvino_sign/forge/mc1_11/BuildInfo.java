/*
 * Holds the mod's version string as a constant in a class that cannot be instantiated.
 */
package obvino.obvino_sign.forge.mc1_11;

/** build info. バージョンはここで定義. */
public final class BuildInfo {
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
