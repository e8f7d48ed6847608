/*
 * Wraps the renderer already registered for signs. Each frame the sign image is drawn first, and
 * the wrapped renderer runs only when drawImage returns true, so a sign with an image shows only
 * that image unless the player is a spectator.
 */
package obvino.obvino_sign.forge.mc1_21_5;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the sign image, then forwards rendering to the wrapped renderer when it should still draw.
 */
final class SignRendererWrapper extends SignRendererBase {
    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void render(SignBlockEntity sign, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay, Vec3 cameraPosition) {
        // The order matters: the image goes into the buffers before the vanilla sign.
        if (drawImage(sign, poseStack, buffers, light))
            delegate.render(sign, partialTicks, poseStack, buffers, light, overlay, cameraPosition);
    }
}
