/*
 * Starts the adapter for Forge only when the client Minecraft class can be found.
 */
package obvino.obvino_sign.forge.mc1_21_5;

/**
 * MarumaSign を起動するエントリー（Forge 用）。
 */
public final class Entry {

    /** クライアント環境かどうかを確かめるためのクラス名。 */
    private static final String MINECRAFT_CLASS = "net.minecraft.client.Minecraft";

    private Entry() {
    }

    /**
     * {@code net.minecraft.client.Minecraft} クラスが見えるときだけ {@link Adapter#start} を呼ぶ。
     * 見えなければ（クライアントでなければ）何もしない。
     */
    public static void start() {
        try {
            // initialize is false, so the class is only looked up and not initialised; a missing
            // class or a linkage failure both end the call quietly.
            Class.forName(MINECRAFT_CLASS, false, Entry.class.getClassLoader());
        } catch (final ClassNotFoundException | LinkageError e) {
            return;
        }
        Adapter.start("forge");
    }
}
