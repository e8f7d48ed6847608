package obvino.obvino_sign.forge.mc1_21_1;

/** The release this source set is built as. */
public final class BuildInfo {

    /**
     * The version string for this build.
     */
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
