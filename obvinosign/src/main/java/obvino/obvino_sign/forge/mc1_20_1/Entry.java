/*
 * Probes for the Minecraft client class without initializing it, and starts Adapter with the
 * loader name forge only if that class loads; otherwise it returns quietly.
 */
package obvino.obvino_sign.forge.mc1_20_1;

/** Minecraft クライアントのクラスが読めるときだけ Adapter を起動する入口。 */
public final class Entry {

    private Entry() {
    }

    public static void start() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (final ClassNotFoundException | LinkageError e) {
            return;
        }
        Adapter.start("forge");
    }
}
