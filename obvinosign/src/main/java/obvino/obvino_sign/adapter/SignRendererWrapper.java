package obvino.obvino_sign.adapter;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * Wraps the vanilla sign renderer: vanilla draws through {@code delegate} when no image
 * replaces it, and the image is submitted separately.
 */
final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer<SignBlockEntity, BlockEntityRenderState> delegate) {
        super(delegate);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
        // In spectator mode both vanilla text and the image are submitted; submitImage returns at
        // once when there is no image.
        if (drawsVanilla(state)) delegate.submit(state.inner, poseStack, nodes, camera);
        submitImage(state, poseStack, nodes, camera.cullFrustum);
    }
}
