// Stand-in of Minecraft's block entity renderer (1.21.10 to 26.3 group): both submit forms side by side.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Here extractRenderState leaves the state unfilled and shouldRender is always true, whereas
 * Minecraft's defaults call extractBase and check that the camera is within getViewDistance.
 */
public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    default S createRenderState() {
        return null;
    }

    default void extractRenderState(T entity, S state, float partialTick, Vec3 cameraPosition,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
    }

    /** The 1.21.10 and 1.21.11 form. */
    default void submit(S state, PoseStack pose, SubmitNodeCollector collector,
            net.minecraft.client.renderer.state.CameraRenderState camera) {
    }

    /** The 26.1 and later form. */
    default void submit(S state, PoseStack pose, SubmitNodeCollector collector,
            net.minecraft.client.renderer.state.level.CameraRenderState camera) {
    }

    default boolean shouldRenderOffScreen() {
        return false;
    }

    default int getViewDistance() {
        return 64;
    }

    default boolean shouldRender(T entity, Vec3 cameraPosition) {
        return true;
    }
}
