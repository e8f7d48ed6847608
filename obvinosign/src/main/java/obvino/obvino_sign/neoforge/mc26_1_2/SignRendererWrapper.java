package obvino.obvino_sign.neoforge.mc26_1_2;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

final class SignRendererWrapper extends SignRendererBase {
    SignRendererWrapper(BlockEntityRenderer delegate) { super(delegate); }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       CameraRenderState cameraRenderState) {
        // The vanilla sign is drawn only when no custom image replaces it or the player is a spectator.
        if (drawsVanilla(state)) {
            delegate.submit(state.inner, poseStack, submitNodeCollector, cameraRenderState);
        }
        // The image is also drawn for spectators, on top of the vanilla sign. submitImage returns
        // at once when there is no image.
        submitImage(state, poseStack, submitNodeCollector, cameraRenderState.cullFrustum);
    }
}
