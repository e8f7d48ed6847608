/*
 * Stub that ignores its arguments and always returns false.
 */
package obvino.obvino_sign.adapter;

import net.minecraft.client.Minecraft;

final class Join {
	private Join() {
	}

	static boolean start(Minecraft mc, String host, int port) {
		return false;
	}
}
