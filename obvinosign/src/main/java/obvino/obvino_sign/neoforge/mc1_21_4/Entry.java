package obvino.obvino_sign.neoforge.mc1_21_4;

/** Entry point that starts MarumaSign on the client. */
public final class Entry {
    private Entry() {
    }

    public static void start() {
        // Do nothing when the Minecraft client classes are missing or fail to link.
        try {
            // Passing false loads the class without running its static initializers.
            Class.forName("net.minecraft.client.Minecraft",
                    false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return;
        }
        Adapter.start("neoforge");
    }
}
