/*
 * Connects the shared sign logic to this version's submit call, which passes the camera state and
 * its cull frustum.
 */
package obvino.obvino_sign.neoforge.mc26_3;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/** MC 26.3 sign renderer wrapper (installed via {@link SignRendererBase#install}). */
final class SignRendererWrapper extends SignRendererBase {
    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // When an image is shown and the player is not a spectator, the inner state is extracted
        // but never submitted, which hides the vanilla text; otherwise vanilla is submitted before
        // the image.
        if (drawsVanilla(state)) {
            delegate.submit(state.inner, poseStack, collector, camera);
        }
        submitImage(state, poseStack, collector, camera.cullFrustum);
    }
}
