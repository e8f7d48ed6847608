/*
 * Holds the version string as a constant in a class that cannot be instantiated.
 */
package obvino.obvino_sign.forge.mc1_10;

/**
 * バージョン番号。
 */
public final class BuildInfo {

    private BuildInfo() {
    }

    public static final String VERSION = "4.0.0";
}
