package obvino.obvino_sign.neoforge.mc1_21_11;

/**
 * Mod entry point; starts the adapter on the client only.
 */
public final class Entry {

    private Entry() {}

    public static void start() {
        try {
            // Passing false only checks that the class is present and does not run its static
            // initializer.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return; // server - the client-only mod must stay inert
        }
        Adapter.start("neoforge");
    }
}
