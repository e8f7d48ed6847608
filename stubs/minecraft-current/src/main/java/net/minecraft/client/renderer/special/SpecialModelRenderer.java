// Stand-in of Minecraft's special model renderer (1.21.10 to 26.3 group): both submit forms side by side.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Both submit forms draw nothing and extractArgument gives null here, whereas Minecraft's
 * renderers implement all three.
 */
public interface SpecialModelRenderer<T> {
    /** The 26.1 and later form. */
    default void submit(T argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
            boolean hasFoil, int outlineColor) {
    }

    /** The 1.21.10 and 1.21.11 form. */
    default void submit(T argument, ItemDisplayContext context, PoseStack pose, SubmitNodeCollector collector,
            int light, int overlay, boolean hasFoil, int outlineColor) {
    }

    default T extractArgument(ItemStack stack) {
        return null;
    }
}
