// Stand-in of Minecraft's item model (1.21.10 to 26.3 group).
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * update leaves the render state untouched here, whereas Minecraft's item models fill it with
 * layers.
 */
public interface ItemModel {
    default void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
            ItemDisplayContext displayContext, ClientLevel level, ItemOwner owner, int seed) {
    }
}
