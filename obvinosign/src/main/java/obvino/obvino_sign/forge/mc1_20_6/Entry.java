package obvino.obvino_sign.forge.mc1_20_6;

/**
 * Startup entry. Starts the adapter only when the Minecraft client class is present,
 * checked without initializing it.
 */
public final class Entry {
    private Entry() {
    }

    public static void start() {
        try {
            // Passing false locates the class without initializing it; a missing class or a
            // linkage failure means no client, so nothing starts.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return;
        }
        Adapter.start("forge");
    }
}
