/*
 * Starts the adapter for the forge loader, but only when the Minecraft client class can be found.
 */
package obvino.obvino_sign.forge.mc26_1;

/**
 * Forge 版の入口。Adapter.start(loader) を呼ぶ。
 */
public final class Entry {
    private Entry() {
    }

    public static void start() {
        // Minecraft クラスが無い環境では何もしない
        try {
            // The false argument loads the class without initialising it.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ignored) {
            return;
        }
        Adapter.start("forge");
    }
}
