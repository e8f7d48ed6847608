/*
 * Starts the adapter for Forge only when the client class Minecraft can be found; the lookup
 * passes false so that class is not initialized.
 */
package obvino.obvino_sign.forge.mc1_18_2;

public final class Entry {

    private Entry() {}

    public static void start() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError noClient) {
            return;
        }
        Adapter.start("forge");
    }
}
