/*
 * Joining a server for the self-test is not supported here; start always returns false.
 */
package obvino.obvino_sign.forge.mc1_21_11;

import net.minecraft.client.Minecraft;

/** 自己テストのサーバー参加。この版では対応しない */
final class Join {
	private Join() {}

	static boolean start(Minecraft mc, String host, int port) {
		return false;
	}
}
