/*
 * Checks, without initializing it, that the client Minecraft class can be loaded, and starts
 * Adapter with loader name forge only if it can.
 */
package obvino.obvino_sign.forge.mc1_19_3;

/**
 * 起動の入口。Minecraft のクラスが見つかるときだけ Adapter を開始する。
 */
public final class Entry {

    private Entry() {
    }

    public static void start() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return; // クライアントのクラスが無ければ何もしない
        }
        Adapter.start("forge");
    }
}
