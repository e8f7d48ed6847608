/*
 * Starts the Adapter with loader name "neoforge" only when the Minecraft client class can be
 * found.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

/**
 * クライアント環境でのみ Adapter を起動する entry。
 */
public final class Entry {
    private Entry() {
    }

    public static void start() {
        try {
            // Passing false loads the class without initializing it. A LinkageError also counts as
            // absence.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return; // クライアントクラスが無い環境では何もしない。
        }
        Adapter.start("neoforge");
    }
}
