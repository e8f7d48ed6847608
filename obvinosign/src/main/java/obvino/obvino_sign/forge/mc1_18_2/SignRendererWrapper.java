/*
 * Draws the sign image first and calls the wrapped renderer only when drawImage returns true,
 * passing every argument through unchanged; SignRendererBase.install is what puts it in place.
 */
package obvino.obvino_sign.forge.mc1_18_2;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * Entity-sign renderer that draws the sign image and falls back to the wrapped
 * renderer when asked to.
 */
final class SignRendererWrapper extends SignRendererBase {
    SignRendererWrapper(BlockEntityRenderer<SignBlockEntity> delegate) {
        super(delegate);
    }

    @Override
    public void m_6922_(SignBlockEntity sign, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffers, int light, int overlay) {
        if (drawImage(sign, poseStack, buffers, light)) {
            this.delegate.m_6922_(sign, partialTicks, poseStack, buffers, light, overlay);
        }
    }
}
