/*
 * Concrete sign renderer that install places in the dispatcher: each submit draws the vanilla sign
 * when drawsVanilla allows it and then the image, so signs without an image render exactly as
 * before.
 */
package obvino.obvino_sign.neoforge.mc1_21_11;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;

/** victim の看板レンダラを包む。画像無しなら完全委譲（差が出ない）。 */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // victim は画像無しかスペクテイターの時だけ描く
        if (drawsVanilla(state)) {
            delegate.submit(state.inner, poseStack, collector, camera);
        }
        // Without a frustum, the image is submitted whenever shouldRender let the sign through.
        submitImage(state, poseStack, collector, null); // frustum 無し = 視錐台判定を省く
    }
}
