/*
 * Submits the vanilla sign through the delegate when drawsVanilla allows, then the image on top,
 * culled with the camera's frustum. For a spectator looking at a sign with an image, both are
 * submitted.
 */
package obvino.obvino_sign.forge.mc26_1_2;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Draws the vanilla sign when needed, then the sign's image.
 */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (drawsVanilla(state)) {
            delegate.submit(state.inner, poseStack, collector, camera);
        }
        submitImage(state, poseStack, collector, camera.cullFrustum);
    }
}
