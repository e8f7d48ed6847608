/*
 * Starts the adapter with the loader name forge, but only when the client Minecraft class can be
 * found.
 */
package obvino.obvino_sign.forge.mc1_17_1;

public final class Entry {

    private Entry() {
    }

    public static void start() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            // クライアントのクラスが無い環境では何もしない
            return;
        }
        Adapter.start("forge");
    }
}
