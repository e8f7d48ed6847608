package obvino.obvino_sign.forge.mc1_8_9;

/** Compile time facts about this build. */
public final class BuildInfo {

    /**
     * A compile time constant, so classes that read it embed the value when they are compiled.
     */
    public static final String VERSION = "4.0.0";

    private BuildInfo() {
    }
}
