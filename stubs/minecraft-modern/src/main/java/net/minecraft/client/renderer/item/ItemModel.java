// Stand-in of Minecraft's item model, from 1.21.4 (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface ItemModel {

    /**
     * Empty here; the game's item models fill the render state.
     */
    default void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                        ItemDisplayContext context, ClientLevel level, LivingEntity entity, int seed) {
    }
}
