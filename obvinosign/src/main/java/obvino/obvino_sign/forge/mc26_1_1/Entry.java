/*
 * Starts the tick loop under the loader name "forge" only when the client class can be loaded, and
 * otherwise returns silently.
 */
package obvino.obvino_sign.forge.mc26_1_1;

/**
 * クライアント起動の入口。
 */
public final class Entry {
    private Entry() {}

    /** Minecraftクライアントのクラスがあればtickループを開始する。 */
    public static void start() {
        try {
            // Passing false loads the class without running its static initializers.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return; // クライアントでない: 何もしない
        }
        Adapter.start("forge");
    }
}
