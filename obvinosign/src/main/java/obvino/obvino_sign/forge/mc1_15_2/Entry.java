/*
 * Probes for the Minecraft client class without initializing it, and starts the adapter as "forge"
 * only when that class resolves.
 */
package obvino.obvino_sign.forge.mc1_15_2;

public final class Entry {
    private Entry() {
    }

    public static void start() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return;
        }
        Adapter.start("forge");
    }
}
