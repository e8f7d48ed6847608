package obvino.obvino_sign.forge.mc1_21_1;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Reads a sign's saved block-entity data out of an item.
 */
final class SignItemData {

    private SignItemData() {
    }

    /**
     * An item's {@code minecraft:block_entity_data} component as a plain tag,
     * or {@code null} when it carries none.
     */
    static CompoundTag blockEntityTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // null when the stack has no block-entity data component.
        return data == null ? null : data.getUnsafe();
    }
}
