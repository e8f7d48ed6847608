/*
 * Starts Adapter with the loader name forge, but only when the client Minecraft class can be
 * found.
 */
package obvino.obvino_sign.forge.mc1_21_4;

/**
 * Forge 向けの入口。クライアントのクラスがある時だけ {@link Adapter} を起動する。
 */
public final class Entry {

    private Entry() {
    }

    public static void start() {
        // クライアントが無い環境では何もしない。
        try {
            // initialize is false, so the class is only looked up and its static setup does not
            // run.
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return;
        }
        Adapter.start("forge");
    }
}
