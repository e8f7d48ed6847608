/*
 * Wraps the original sign renderer, drawing the image through the base class and also running the
 * original whenever drawImage asks for it.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * バニラの看板ブロックレンダラを包むラッパー。文字を画像で描き、画像が無ければ元の描画に委ねる。
 */
final class SignRendererWrapper extends SignRendererBase {
	SignRendererWrapper(BlockEntityRenderer delegate) {
		super(delegate);
	}

	@Override
	public void render(SignBlockEntity sign, float partialTicks, PoseStack poseStack, MultiBufferSource buffers,
			int light, int overlay) {
		// True when no image exists, the block is neither a wall nor a standing sign, or the
		// player is a spectator.
		if (drawImage(sign, poseStack, buffers, light)) {
			delegate.render(sign, partialTicks, poseStack, buffers, light, overlay);
		}
	}

}
