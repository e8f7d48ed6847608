/*
 * Holds this build's version string as a constant.
 */
package obvino.obvino_sign.forge.mc26_2;

public final class BuildInfo {
    public static final String VERSION = "4.0.0";
    private BuildInfo() {}
}
