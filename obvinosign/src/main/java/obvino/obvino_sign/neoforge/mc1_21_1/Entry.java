/*
 * Starts the adapter under the loader name neoforge only when the Minecraft client class can be
 * found.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

/** jar のエントリ点。
 *
 * <p>Minecraft クライアントのクラスがあるときだけコアを起動する。
 */
public final class Entry {
	private Entry() {
	}

	public static void start() {
		try {
			// false skips running static initializers, so the class is only probed.
			Class.forName("net.minecraft.client.Minecraft", false, Entry.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			// サーバー。起動しない。
			return;
		}
		Adapter.start("neoforge");
	}
}
