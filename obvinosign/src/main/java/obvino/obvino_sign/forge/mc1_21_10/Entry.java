package obvino.obvino_sign.forge.mc1_21_10;

/** Starts the mod for the surrounding loader. */
public final class Entry {
    private Entry() {
    }

    /**
     * Starts the mod for the surrounding loader.
     *
     * <p>Does nothing where the Minecraft client classes are absent.
     */
    public static void start() {
        try {
            // Loads without initializing, so the check runs no client static code; a LinkageError
            // also counts as absent.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError absent) {
            return;
        }
        Adapter.start("forge");
    }
}
