package obvino.obvino_sign.neoforge.mc26_1_1;

/** Build-time constants for the mc26_1_1 adapter. */
public final class BuildInfo {
    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private BuildInfo() {}

    /** Mod version. */
    public static final String VERSION = "4.0.0";
}
