/*
 * Wraps a sign block entity renderer. Each submit call forwards the inner state to the wrapped
 * renderer when drawsVanilla allows it, then submits the sign image using the camera's cull
 * frustum.
 */
package obvino.obvino_sign.forge.mc26_1_1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

// 必要ならバニラの看板描画を行い、その上に看板画像を submit する。
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodes,
            CameraRenderState cam) {
        // The vanilla pass runs first so the image submitted after it is layered on top, and the
        // image is submitted whether or not vanilla drawing happened.
        if (drawsVanilla(state)) {
            delegate.submit(state.inner, poseStack, nodes, cam);
        }
        submitImage(state, poseStack, nodes, cam.cullFrustum);
    }
}
