/*
 * Checks that the Minecraft client class resolves, without running its static initializer, and
 * only then starts the adapter under the loader name neoforge.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

/**
 * Minecraft クラスを初期化せずに存在だけ確かめてからアダプタを起動するブートストラップ。
 */
public final class Entry {
	private Entry() {
	}

	/**
	 * アダプタを起動する。Minecraft クラスを解決できない環境では何もしない。
	 */
	public static void start() {
		try {
			Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return;
		}
		Adapter.start("neoforge");
	}
}
