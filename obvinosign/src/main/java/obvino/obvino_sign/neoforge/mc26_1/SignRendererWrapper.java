/*
 * Sign renderer that install puts into the dispatcher. Each submit lets the wrapped renderer draw
 * the plain sign when drawsVanilla says so, then submits the image using the camera's cull
 * frustum.
 */
package obvino.obvino_sign.neoforge.mc26_1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * バニラ看板レンダラーのラッパー。
 * 画像が無いときや観戦モードのときはバニラの看板を描き、そのあとデジタル看板を描く。
 */
final class SignRendererWrapper extends SignRendererBase {
    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector queue, CameraRenderState camera) {
        if (drawsVanilla(state)) delegate.submit(state.inner, poseStack, queue, camera);
        submitImage(state, poseStack, queue, camera.cullFrustum);
    }
}
