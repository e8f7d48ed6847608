/*
 * Sign renderer that install() puts into the dispatcher's map, wrapping whichever renderer was
 * registered before it.
 */
package obvino.obvino_sign.neoforge.mc26_2;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/** Draws the sign's image where one is resolved; vanilla path for the rest. */
final class SignRendererWrapper extends SignRendererBase {
	SignRendererWrapper(BlockEntityRenderer delegate) {
		super(delegate);
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
		// Vanilla draws only when drawsVanilla allows it. submitImage then returns at once for
		// signs that have no resolved image.
		if (drawsVanilla(state)) delegate.submit(state.inner, pose, collector, camera);
		submitImage(state, pose, collector, camera.cullFrustum);
	}
}
