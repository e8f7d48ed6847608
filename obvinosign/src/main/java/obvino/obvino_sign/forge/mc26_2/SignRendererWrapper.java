/*
 * Submits each extracted sign: vanilla geometry through the delegate when drawsVanilla allows,
 * then the image, which submitImage skips when absent or outside the camera's cull frustum.
 */
package obvino.obvino_sign.forge.mc26_2;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/** Wraps the sign block renderer, drawing the sign's image beside the vanilla sign. */
final class SignRendererWrapper extends SignRendererBase {
    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void submit(SignRendererBase.State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Spectators get both, so the vanilla sign stays visible beneath the image.
        if (drawsVanilla(state)) {
            delegate.submit(state.inner, poseStack, collector, camera);
        }
        submitImage(state, poseStack, collector, camera.cullFrustum);
    }
}
