/*
 * Wraps a sign block-entity renderer so each sign can also show an image: the wrapped renderer
 * draws the plain sign only when drawsVanilla allows it, and submitImage runs for every sign
 * afterwards.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;

/**
 * Draws the vanilla sign when wanted, then the sign image on top.
 */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (drawsVanilla(state)) {
            // The wrapped renderer receives state.inner rather than this wrapper's state.
            delegate.submit(state.inner, poseStack, collector, camera);
        }
        submitImage(state, poseStack, collector, null);
    }
}
