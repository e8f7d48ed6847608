/*
 * Starts the adapter with loader name "neoforge", but only when the Minecraft client class can be
 * resolved, so a non-client environment skips it.
 */
package obvino.obvino_sign.neoforge.mc26_2;

/**
 * 共通エントリーポイント。
 */
public final class Entry {

    private Entry() {
    }

    /**
     * クライアントのクラスが存在する場合のみ {@link Adapter} を起動する。
     */
    public static void start() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError skip) {
            // クライアント環境ではない。
            return;
        }
        Adapter.start("neoforge");
    }
}
