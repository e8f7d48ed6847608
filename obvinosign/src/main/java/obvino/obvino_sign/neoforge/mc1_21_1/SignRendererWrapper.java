/*
 * Wraps the existing sign renderer, drawing the sign's image first and calling the wrapped
 * renderer only when drawImage asks for it.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * 既存の看板レンダラを包み、絵のある看板はその絵を描く。
 */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void render(SignBlockEntity sign, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int lightCoords, int overlayCoords) {
        // drawImage returns true for signs without an image and for spectators, who therefore see
        // the normal text as well.
        if (drawImage(sign, pose, buffers, lightCoords)) {
            delegate.render(sign, partialTick, pose, buffers, lightCoords, overlayCoords);
        }
    }
}
