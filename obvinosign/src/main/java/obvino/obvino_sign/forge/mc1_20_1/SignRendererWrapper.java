/*
 * Sign renderer put into the dispatcher's map by SignRendererBase.install: each frame drawImage
 * draws any saved picture first, and the wrapped renderer runs only when drawImage asks for it.
 */
package obvino.obvino_sign.forge.mc1_20_1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void m_6922_(SignBlockEntity be, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (drawImage(be, poseStack, bufferSource, packedLight)) {
            // Reached with no picture, a block that is neither a wall nor a standing sign, or a
            // spectator player.
            delegate.m_6922_(be, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        }
    }
}
