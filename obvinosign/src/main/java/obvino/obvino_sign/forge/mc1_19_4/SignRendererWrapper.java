/*
 * Wraps another block-entity renderer for sign block entities. Each call first passes the sign,
 * pose stack, buffers and light to drawImage from SignRendererBase. The full argument set is
 * forwarded to the wrapped delegate only when drawImage returns true.
 */
package obvino.obvino_sign.forge.mc1_19_4;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** 看板の描画に画像を重ね、drawImage が true を返したときだけ元の描画へ委ねる。 */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(final BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void m_6922_(final SignBlockEntity signBe, final float partialTick, final PoseStack poseStack,
            final MultiBufferSource buffers, final int light, final int overlay) {
        if (drawImage(signBe, poseStack, buffers, light)) {
            delegate.m_6922_(signBe, partialTick, poseStack, buffers, light, overlay);
        }
    }
}
