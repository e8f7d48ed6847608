/*
 * Starts the adapter with loader name "neoforge" only when the Minecraft client class can be
 * loaded; otherwise start silently does nothing.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

/**
 * NeoForge エントリ。
 * Minecraft のクラスを読み込めない場合は何もせずに戻る。
 */
public final class Entry {

    private Entry() {
    }

    public static void start() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return; // MC がロード可能でない → 何もしない
        }
        Adapter.start("neoforge");
    }
}
