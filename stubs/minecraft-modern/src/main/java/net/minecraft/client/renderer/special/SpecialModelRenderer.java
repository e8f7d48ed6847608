// Stand-in of Minecraft's special item model renderer, from 1.21.4 (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer.special;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import com.mojang.blaze3d.vertex.PoseStack;

public interface SpecialModelRenderer<T> {

    default void render(T argument, ItemDisplayContext context, PoseStack poseStack,
                        MultiBufferSource buffers, int light, int overlay, boolean foil) {
    }

    default T extractArgument(ItemStack stack) {
        // Null by default here; Minecraft declares this method abstract.
        return null;
    }
}
