/*
 * Starts the adapter with the loader name forge, but only if the Minecraft client class can be
 * found, without initializing it; otherwise it does nothing.
 */
package obvino.obvino_sign.forge.mc1_19_2;

/**
 * エントリ. Minecraft クライアントのクラスが無い環境では何もしない.
 */
public final class Entry {
    private Entry() {
    }

    /** クライアントが存在すればアダプタを起動します. */
    public static void start() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        }
        catch (ClassNotFoundException | LinkageError e) {
            return;
        }
        Adapter.start("forge");
    }
}
