package obvino.obvino_sign.boot;

/** The loader-neutral version stamp. */
public final class BootInfo
{
    public static final String VERSION = "4.0.0";

    private BootInfo()
    {
    }
}
