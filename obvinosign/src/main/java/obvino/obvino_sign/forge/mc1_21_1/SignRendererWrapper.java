/*
 * Wraps an existing sign renderer. render first paints the image through drawImage, then calls the
 * wrapped renderer only when drawImage returns true, which happens for signs without an image, for
 * non-standard sign blocks and for spectators.
 */
package obvino.obvino_sign.forge.mc1_21_1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** 既存の看板レンダラーを包み、板面絵を描いたうえで必要なら委譲先にも描かせる。 */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer<SignBlockEntity> delegate) {
        super(delegate);
    }

    @Override
    public void render(SignBlockEntity sign, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (drawImage(sign, poseStack, buffers, packedLight)) {
            delegate.render(sign, partialTick, poseStack, buffers, packedLight, packedOverlay);
        }
    }
}
