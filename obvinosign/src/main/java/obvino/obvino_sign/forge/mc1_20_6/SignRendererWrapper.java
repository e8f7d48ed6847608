/*
 * Renders signs in place of the vanilla renderer that SignRendererBase.install wraps: the image is
 * drawn first, and the wrapped renderer runs only when drawImage asks for it.
 */
package obvino.obvino_sign.forge.mc1_20_6;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** Replaces {@code SignRenderer}: draws the image, and the renderer vanilla had when asked to. */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer<SignBlockEntity> delegate) {
        super(delegate);
    }

    @Override
    public void render(SignBlockEntity sign, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        // True with no image, a block that is neither a wall nor a standing sign, or a spectator
        // player.
        if (drawImage(sign, poseStack, buffers, light)) {
            delegate.render(sign, partialTicks, poseStack, buffers, light, overlay);
        }
    }
}
