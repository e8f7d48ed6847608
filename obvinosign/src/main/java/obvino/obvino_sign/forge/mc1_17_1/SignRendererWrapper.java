/*
 * Wraps another sign block-entity renderer: each call first lets drawImage from SignRendererBase
 * draw for the sign, then forwards to the wrapped renderer only when drawImage returned true.
 */
package obvino.obvino_sign.forge.mc1_17_1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer<SignBlockEntity> delegate) {
        super(delegate);
    }

    @Override
    public void m_6922_(SignBlockEntity sign, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffers, int light, int overlay) {
        // A false result skips the wrapped renderer for this sign in this call, so its own output
        // is not drawn.
        if (drawImage(sign, poseStack, buffers, light)) delegate.m_6922_(sign, partialTicks, poseStack,
                buffers, light, overlay);
    }
}
