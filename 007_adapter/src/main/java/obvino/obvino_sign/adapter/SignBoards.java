/*
 * Non-instantiable holder of two static hooks, one taking the client and one taking a sign and a
 * hide flag.
 */
package obvino.obvino_sign.adapter;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

final class SignBoards {
	private SignBoards() {
	}

	static void install(Minecraft mc) {
	}

	static void track(SignBlockEntity sign, boolean hide) {
	}
}
