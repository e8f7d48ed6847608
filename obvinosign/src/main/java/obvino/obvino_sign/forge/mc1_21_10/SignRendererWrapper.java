/*
 * Wraps a sign's block-entity renderer: the wrapped renderer draws the vanilla sign only when
 * drawsVanilla allows it, and submitImage then runs for every sign with a null last argument.
 */
package obvino.obvino_sign.forge.mc1_21_10;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;

final class SignRendererWrapper extends SignRendererBase {

	SignRendererWrapper(BlockEntityRenderer delegate) {
		super(delegate);
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		if (drawsVanilla(state)) {
			// The wrapped renderer is passed state.inner, not the wrapper's own State.
			delegate.submit(state.inner, poseStack, collector, camera);
		}
		submitImage(state, poseStack, collector, null);
	}
}
