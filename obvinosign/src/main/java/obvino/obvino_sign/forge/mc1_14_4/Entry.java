/*
 * Starts the tick adapter with loader "forge" only when the client Minecraft class can be found;
 * the lookup does not initialize that class.
 */
package obvino.obvino_sign.forge.mc1_14_4;

/** Forge MOD のエントリポイント<br> */
public final class Entry {
    private Entry() {
    }

    /** クライアントでなければ何もしません */
    public static void start() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError notClient) {
            return;
        }
        Adapter.start("forge");
    }
}
