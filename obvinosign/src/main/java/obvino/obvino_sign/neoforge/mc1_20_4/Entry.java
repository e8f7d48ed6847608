/*
 * Starts the adapter only when the client Minecraft class can be found; otherwise it does nothing.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

/**
 * NeoForge からの起動口。クライアントの {@code Minecraft} クラスが無い環境では何もしない。
 */
public final class Entry {

    private Entry() {}

    /** Minecraft クラスが読み込めれば Adapter を起動する。 */
    public static void start() {
        try {
            // Passing false loads the class without running its static initializers.
            Class.forName("net.minecraft.client.Minecraft", false,
                Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return;
        }
        // The loader name passed is "neoforge", so the Adapter branch that runs only for "forge"
        // never fires here.
        Adapter.start("neoforge");
    }
}
