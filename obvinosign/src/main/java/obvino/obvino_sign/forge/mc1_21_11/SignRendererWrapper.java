/*
 * Renderer put in place by install: it draws the original sign only when drawsVanilla allows it,
 * then draws the image over it.
 */
package obvino.obvino_sign.forge.mc1_21_11;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;

/** renderer差し替え型のsubmit。必要な時だけ元のrendererで描画し、その上に看板画像を描画する。 */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // When an image exists and the player is not a spectator, the original sign is skipped, so
        // the image replaces it.
        if (drawsVanilla(state)) {
            delegate.submit(state.inner, poseStack, collector, camera);
        }
        // A null frustum means no culling; submitImage returns at once when there is no image.
        submitImage(state, poseStack, collector, null);
    }
}
