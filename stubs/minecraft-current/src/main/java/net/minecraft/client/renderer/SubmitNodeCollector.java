// Stand-in of Minecraft's submit collector (1.21.10 to 26.3 group): custom geometry with either render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Both submitCustomGeometry overloads discard their arguments and never call the renderer, whereas
 * Minecraft's collector records the geometry to draw later.
 */
public interface SubmitNodeCollector {
    default void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    default void submitCustomGeometry(PoseStack pose, net.minecraft.client.renderer.rendertype.RenderType renderType,
            CustomGeometryRenderer renderer) {
    }

    /** The geometry callback; the one abstract method a lambda needs. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
