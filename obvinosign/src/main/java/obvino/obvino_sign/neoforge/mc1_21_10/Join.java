/*
 * Server joining for the self-test is not supported here; PlatformImpl.selfTestJoin passes its
 * result through unchanged.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

import net.minecraft.client.Minecraft;

final class Join {

	private Join() {
	}

	/** サーバ接続を開始できたら true。この版では未対応のため常に false。 */
	static boolean start(final Minecraft mc, final String host, final int port) {
		return false;
	}
}
