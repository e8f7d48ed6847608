/*
 * Starts the Forge adapter, but only when the Minecraft client classes can be loaded.
 */
package obvino.obvino_sign.forge.mc26_3;

/**
 * Forge / Minecraft 26.3版のMarumaSignのエントリーポイント。
 */
public final class Entry {

    private Entry() {
    }

    /**
     * Minecraftのクラスが読み込める場合だけAdapterを開始する
     */
    public static void start() {
        try {
            // Passing false looks up the class without running its static initializer.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError notYet) {
            return;
        }
        Adapter.start("forge");
    }
}
