package obvino.obvino_sign.forge.mc1_16_5;

/** The build version of this module. */
public final class BuildInfo {
    /**
     * A compile-time constant, so classes that read it inline the value and need recompiling after
     * a change.
     */
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
