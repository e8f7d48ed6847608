/*
 * Wraps the original sign renderer: each frame it draws the sign's image and passes the call on to
 * the original renderer only when that step reports the plain sign is still needed.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** 通常の看板本体の差し替え。画像が出ていれば本体看板は描かない。 */
final class SignRendererWrapper extends SignRendererBase {
	SignRendererWrapper(BlockEntityRenderer delegate) {
		super(delegate);
	}

	@Override
	public void render(SignBlockEntity sign, float tick, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
		// drawImage returns false once an image has been drawn for a player who is not a
		// spectator, and the plain sign is then hidden.
		if (drawImage(sign, poseStack, buffers, light)) {
			delegate.render(sign, tick, poseStack, buffers, light, overlay);
		}
	}
}
