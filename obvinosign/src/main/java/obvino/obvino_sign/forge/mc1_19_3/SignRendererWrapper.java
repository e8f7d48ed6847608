/*
 * The dispatcher entry that SignRendererBase.install puts in place: each render call draws the
 * image first and forwards to the wrapped renderer only when drawImage returns true.
 */
package obvino.obvino_sign.forge.mc1_19_3;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

final class SignRendererWrapper extends SignRendererBase {
    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void m_6922_(SignBlockEntity sign, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (drawImage(sign, poseStack, buffer, packedLight)) {
            this.delegate.m_6922_(sign, partialTick, poseStack, buffer, packedLight, packedOverlay);
        }
    }
}
