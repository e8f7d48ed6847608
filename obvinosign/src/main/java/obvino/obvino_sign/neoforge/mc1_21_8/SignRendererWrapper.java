/*
 * Concrete sign renderer that SignRendererBase.install puts in place. It draws the sign image
 * first and calls the original renderer only when drawImage returns true, so a sign with an image
 * hides its normal text except from spectators.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;

/** 元の看板描画器を包む描画器。 */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    /** 看板画像を描き、必要なら元の描画器でも描く。 */
    @Override
    public void render(SignBlockEntity sign, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay, Vec3 cameraPosition) {
        // True when there is no image, when the block isn't a wall or standing sign, or when the
        // player is a spectator.
        if (drawImage(sign, poseStack, buffers, light)) {
            delegate.render(sign, partialTick, poseStack, buffers, light, overlay, cameraPosition);
        }
    }
}
