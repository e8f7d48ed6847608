package obvino.obvino_sign.neoforge.mc26_1_1;

/**
 * Entry point for the NeoForge 26.1 adapter.
 */
public final class Entry {
    private Entry() {}

    public static void start() {
        // Only start when the Minecraft client classes are present.
        try {
            // Passing false checks that the class loads without running its static initializers.
            // Without the client classes, start returns quietly.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return;
        }
        Adapter.start("neoforge");
    }
}
