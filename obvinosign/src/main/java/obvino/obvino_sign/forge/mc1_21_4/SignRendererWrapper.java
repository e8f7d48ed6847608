/*
 * Thin concrete renderer. It draws the sign image first, then hands the sign to the wrapped
 * original renderer only when drawImage() allows it.
 */
package obvino.obvino_sign.forge.mc1_21_4;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * 看板画像を描き、元の renderer へ渡すか判断する renderer。
 */
final class SignRendererWrapper extends SignRendererBase {

    /**
     * @param delegate 元になる renderer
     */
    SignRendererWrapper(final BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void render(final SignBlockEntity sign,
                       final float partialTicks,
                       final PoseStack poseStack,
                       final MultiBufferSource buffer,
                       final int light,
                       final int overlay) {
        // A false result means the image alone stands for the sign, so the vanilla text pass is
        // skipped.
        if (drawImage(sign, poseStack, buffer, light)) {
            delegate.render(sign, partialTicks, poseStack, buffer, light, overlay);
        }
    }
}
