/*
 * Starts the adapter under the "forge" loader name, but only when the Minecraft client class can
 * be loaded without initializing it.
 */
package obvino.obvino_sign.forge.mc1_20_4;

/**
 * ローダが最初に呼ぶ場所。Minecraft のクラスが読み込めない時は何もしない。
 */
public final class Entry {

  private Entry() {}

  public static void start() {
    try {
      Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
    } catch (ClassNotFoundException | LinkageError e) {
      return;
    }
    Adapter.start("forge");
  }
}
