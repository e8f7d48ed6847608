/*
 * Checks for the Minecraft client class without initializing it, and starts the adapter as forge
 * only if that class is present.
 */
package obvino.obvino_sign.forge.mc1_21_11;

/** Minecraft クラスが読み込めるときだけ Adapter を起動する。 */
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
