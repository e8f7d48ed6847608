/*
 * Holds the build's version as a compile-time constant; never instantiated.
 */
package obvino.obvino_sign.forge.mc1_9;

public final class BuildInfo {
    public static final String VERSION = "4.0.0";

    private BuildInfo() {}
}
