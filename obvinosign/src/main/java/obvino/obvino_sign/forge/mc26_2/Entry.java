package obvino.obvino_sign.forge.mc26_2;

/** Client-only entry point; does nothing when the Minecraft client is absent. */
public final class Entry {
    private Entry() {}

    public static void start() {
        try {
            // Loads without initialising, only to test for the client. A missing class or link
            // failure starts nothing.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return;
        }
        Adapter.start("forge");
    }
}
