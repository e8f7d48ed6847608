/*
 * Starts the adapter under the loader name "neoforge", but only when the client Minecraft class
 * can be loaded.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

public final class Entry {

	private Entry() {
	}

	/**
	 * Minecraft クラスが見つかるときだけ接続口を始動する。見つからなければ何もしない。
	 */
	public static void start() {
		try {
			// Passing false checks presence without running static initializers; LinkageError also
			// covers a class that exists but cannot be linked.
			Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return;
		}
		Adapter.start("neoforge");
	}
}
