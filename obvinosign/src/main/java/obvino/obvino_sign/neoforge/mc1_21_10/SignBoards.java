/*
 * Stands as the sign-tracking hook that SignRendererBase calls on every install and on every
 * render-state extraction; here it keeps no state.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

// この版では看板の追跡を行わないため、どちらも何もしない。
final class SignBoards {

	private SignBoards() {
	}

	static void install(final Minecraft mc) {
	}

	/**
	 * submitted is true only when an image was found and the player is not a spectator.
	 */
	static void track(final SignBlockEntity sign, final boolean submitted) {
	}
}
