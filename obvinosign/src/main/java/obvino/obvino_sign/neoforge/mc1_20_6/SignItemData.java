/*
 * Returns an item stack's block entity data tag, or null when the stack has no such component.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** sign item の block_entity_data を読む。 */
final class SignItemData {
    private SignItemData() {
    }

    static CompoundTag blockEntityTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        return data == null ? null : data.getUnsafe();
    }
}
