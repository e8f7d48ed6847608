/*
 * Wraps an existing sign renderer. Each render call first draws the sign's image through drawImage
 * from SignRendererBase, and runs the wrapped renderer only when drawImage returns true, so the
 * normal sign drawing can be skipped per sign.
 */
package obvino.obvino_sign.forge.mc1_19_2;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * 看板の画像を描き、drawImage が求めたときだけ元のレンダラーへ描画を委ねる。
 */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer<SignBlockEntity> delegate) {
        super(delegate);
    }

    @Override
    public void m_6922_(SignBlockEntity sign, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffers, int light, int overlay) {
        boolean renderDelegate = drawImage(sign, poseStack, buffers, light);
        if (renderDelegate) {
            delegate.m_6922_(sign, partialTicks, poseStack, buffers, light, overlay);
        }
    }
}
