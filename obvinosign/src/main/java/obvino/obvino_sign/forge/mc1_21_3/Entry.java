/*
 * Starts the adapter under the loader name forge, but only when the Minecraft client class can be
 * loaded without initialising it.
 */
package obvino.obvino_sign.forge.mc1_21_3;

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
