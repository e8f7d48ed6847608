/*
 * Returns the block-entity compound tag from an item stack's data component, or null when the
 * stack carries none, for SignItems to read sign lines from.
 */
package obvino.obvino_sign.forge.mc1_20_6;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Reads the block-entity data stored on an item stack. */
final class SignItemData {
    private SignItemData() {
    }

    static CompoundTag blockEntityTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        return data == null ? null : data.getUnsafe();
    }
}
