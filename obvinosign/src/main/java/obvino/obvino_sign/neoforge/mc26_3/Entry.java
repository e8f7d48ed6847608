package obvino.obvino_sign.neoforge.mc26_3;

public final class Entry {
    private Entry() {
    }

    /** Starts the shared core when the Minecraft client is present. */
    public static void start() {
        // Looked up by name without initializing it, so a missing client just skips the start.
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return;
        }
        // PlatformImpl reports this name. It is not "forge", so the forge-only step in
        // Adapter.tick is skipped.
        Adapter.start("neoforge");
    }
}
