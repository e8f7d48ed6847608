/*
 * Calls Adapter.start("neoforge") only when the client Minecraft class can be found, and otherwise
 * returns quietly.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

/**
 * NeoForgeのクライアントのエントリポイント。開始はAdapterへ任せる。
 */
public final class Entry {
  private Entry() {
  }

  public static void start() {
    // Minecraftのクライアントのクラスが見つからない環境では何もしない
    try {
      // Passing false skips static initialisation, so only the class's presence is checked.
      Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
    } catch (ClassNotFoundException | LinkageError ignored) {
      return;
    }
    Adapter.start("neoforge");
  }
}
