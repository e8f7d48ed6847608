package obvino.obvino_sign.forge.mc1_21_10;

/** The loader's own metadata for this build. */
public final class BuildInfo {
    /** This mod's version. */
    public static final String VERSION = "4.0.0";

    /**
     * Constants only; the private constructor keeps it from being instantiated.
     */
    private BuildInfo() {
    }
}
