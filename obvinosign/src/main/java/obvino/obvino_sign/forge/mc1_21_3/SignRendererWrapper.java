/*
 * Concrete sign renderer installed by SignRendererBase.install. Each render first offers the sign
 * to drawImage and calls the original renderer only when drawImage returns true.
 */
package obvino.obvino_sign.forge.mc1_21_3;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void render(SignBlockEntity sign, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffers, int light, int overlay) {
        if (drawImage(sign, poseStack, buffers, light)) {
            delegate.render(sign, partialTicks, poseStack, buffers, light, overlay);
        }
    }
}
