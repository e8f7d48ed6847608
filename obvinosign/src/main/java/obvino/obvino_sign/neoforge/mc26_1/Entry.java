package obvino.obvino_sign.neoforge.mc26_1;

/** NeoForge entrypoint. */
public final class Entry {

    private Entry() {}

    public static void start() {
        // Only start when the client classes are present.
        try {
            // initialize=false loads the class without running its static initializer. When the
            // client class is absent, nothing starts.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ignored) {
            return;
        }
        Adapter.start("neoforge");
    }
}
