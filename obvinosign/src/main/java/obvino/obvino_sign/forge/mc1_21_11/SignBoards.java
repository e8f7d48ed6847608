/*
 * Provides no-op hooks for hiding sign boards; install and track both do nothing.
 */
package obvino.obvino_sign.forge.mc1_21_11;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** 看板の非表示化。この版では何もしない */
final class SignBoards {
	private SignBoards() {}

	static void install(Minecraft mc) {
	}

	static void track(SignBlockEntity sign, boolean hide) {
	}
}
