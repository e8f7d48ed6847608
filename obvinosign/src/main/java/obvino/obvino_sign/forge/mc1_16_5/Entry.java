package obvino.obvino_sign.forge.mc1_16_5;

/** Loader entry point: starts the adapter only when the client classes are present. */
public final class Entry {
    private Entry() {
    }

    public static void start() {
        try {
            // false means the class is found without being initialized; a missing class or a
            // LinkageError means no client.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError fail) {
            // No client classes: nothing to start.
            return;
        }
        Adapter.start("forge");
    }
}
