// Stand-in of Forge's IItemRenderer (1.7.10; legacy group).
package net.minecraftforge.client;

import net.minecraft.item.ItemStack;

public interface IItemRenderer {
    /** Whether this renderer draws the item in that place. */
    default boolean handleRenderType(ItemStack item, ItemRenderType type) {
        return false;
    }

    /** Whether Forge applies the given helper transform first. */
    default boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper) {
        return false;
    }

    default void renderItem(ItemRenderType type, ItemStack item, Object... data) {
    }

    /**
     * Forge's enum also has FIRST_PERSON_MAP, which this one lacks.
     */
    enum ItemRenderType {
        ENTITY, EQUIPPED, EQUIPPED_FIRST_PERSON, INVENTORY
    }

    enum ItemRendererHelper {
        ENTITY_ROTATION, ENTITY_BOBBING
    }
}
