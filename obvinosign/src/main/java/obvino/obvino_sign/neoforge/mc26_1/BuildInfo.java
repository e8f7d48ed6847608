/*
 * Holds this build's version string as a compile-time constant.
 */
package obvino.obvino_sign.neoforge.mc26_1;

public final class BuildInfo {

    public static final String VERSION = "4.0.0";

    private BuildInfo() {}
}
