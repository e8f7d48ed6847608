/*
 * Starts the adapter under the forge loader name, but only where the client Minecraft class can be
 * loaded.
 */
package obvino.obvino_sign.forge.mc1_21_8;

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
