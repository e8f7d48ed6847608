/*
 * Checks for the Minecraft client class without initialising it, and starts Adapter as forge only
 * when it loads; a LinkageError counts as absent too.
 */
package obvino.obvino_sign.forge.mc1_16_1;

/**
 * 起動口。Minecraft クラスがクラスパスにあるときだけ {@link Adapter} を起動する。
 */
public final class Entry {
    private Entry() { }

    public static void start() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError absent) {
            return;  // Minecraft が無い環境では何もしない
        }
        Adapter.start("forge");
    }
}
