// Stand-in of Minecraft's block entity renderer (1.17.1 to 1.21.8 group): one type parameter, the
// SRG and Mojang forms of every version side by side.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import com.mojang.blaze3d.vertex.PoseStack;

public interface BlockEntityRenderer<T extends BlockEntity> {

    /**
     * An empty default here; in Minecraft the render method has no body and each renderer must
     * implement it.
     */
    default void m_6922_(T blockEntity, float partialTick, PoseStack poseStack,
                         MultiBufferSource buffers, int light, int overlay) {
    }

    // Up to 1.21.4
    default void render(T blockEntity, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light, int overlay) {
    }

    // 1.21.5 and later
    default void render(T blockEntity, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light, int overlay, Vec3 cameraPosition) {
    }

    default boolean m_5932_(T blockEntity) {
        return false;
    }

    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }

    default int m_142163_() {
        return 64;
    }

    default boolean m_142756_(T blockEntity, Vec3 cameraPosition) {
        return true;
    }

    default boolean shouldRender(T blockEntity, Vec3 cameraPosition) {
        return true;
    }
}
