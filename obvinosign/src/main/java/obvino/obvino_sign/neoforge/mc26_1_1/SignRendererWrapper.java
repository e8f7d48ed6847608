/*
 * Wraps a vanilla sign block-entity renderer so each sign can draw its image layer. Every submit
 * call first passes the inner state to the vanilla renderer if drawsVanilla allows it, and then
 * always submits the image, culled by the camera frustum.
 */
package obvino.obvino_sign.neoforge.mc26_1_1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/** Sign renderer wrapper: submits the vanilla sign when wanted, then the image. */
final class SignRendererWrapper extends SignRendererBase {

    /**
     * The raw delegate is handed to the base class, which keeps it in the delegate field that
     * submit calls through.
     */
    SignRendererWrapper(@SuppressWarnings("rawtypes") BlockEntityRenderer delegate) {
        super(delegate);
    }

    /**
     * The vanilla sign is submitted before the image, and the image goes out even when the vanilla
     * sign is skipped, so a sign can show only its image.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        if (drawsVanilla(state)) {
            delegate.submit(state.inner, pose, collector, camera);
        }
        submitImage(state, pose, collector, camera.cullFrustum);
    }
}
