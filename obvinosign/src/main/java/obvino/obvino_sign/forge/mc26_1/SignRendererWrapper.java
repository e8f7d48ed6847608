/*
 * The concrete sign renderer. It submits the wrapped vanilla sign only when drawsVanilla allows
 * it. It then always calls submitImage, which returns early when there is no image and culls
 * against the camera frustum.
 */
package obvino.obvino_sign.forge.mc26_1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Wraps the vanilla sign renderer with the shared MarumaSign image mesh.
 */
final class SignRendererWrapper extends SignRendererBase {
    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (drawsVanilla(state)) {
            delegate.submit(state.inner, pose, collector, camera);
        }
        submitImage(state, pose, collector, camera.cullFrustum);
    }
}
