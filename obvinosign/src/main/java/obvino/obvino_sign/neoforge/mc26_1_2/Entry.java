package obvino.obvino_sign.neoforge.mc26_1_2;

/**
 * The NeoForge loader entry. Starts the adapter only when the Minecraft
 * client classes are available.
 */
public final class Entry {

    private Entry() {
    }

    public static void start() {
        // Not a client (or the client class cannot be loaded): do nothing.
        try {
            // Passing false loads the class without running its static initializers. LinkageError
            // covers a class that is present but unusable.
            Class.forName("net.minecraft.client.Minecraft", false,
                    Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError unusable) {
            return;
        }
        Adapter.start("neoforge");
    }
}
