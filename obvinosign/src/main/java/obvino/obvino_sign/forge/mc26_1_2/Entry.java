/*
 * Starts the adapter with the loader name forge, but only when the Minecraft client class can be
 * found.
 */
package obvino.obvino_sign.forge.mc26_1_2;

public final class Entry {
    private Entry() {}

    public static void start() {
        try {
            // Passing false checks only that the class exists, without running its static
            // initializers.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ex) {
            return; // クライアントのクラスが無い環境では何もしない
        }
        Adapter.start("forge");
    }
}
