package obvino.obvino_sign.forge.mc1_21_1;

/**
 * Starts the adapter, but only when Minecraft's client classes are present.
 */
public final class Entry {

    private Entry() {
    }

    public static void start() {
        try {
            // initialize is false, so the class is only looked up and its static setup does not
            // run.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            // Not a client; nothing to start.
            return;
        }
        Adapter.start("forge");
    }
}
