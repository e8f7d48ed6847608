/*
 * Starts the adapter for Forge only when the Minecraft client class can be loaded.
 */
package obvino.obvino_sign.forge.mc1_19_4;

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
