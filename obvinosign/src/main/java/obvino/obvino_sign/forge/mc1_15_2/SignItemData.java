/*
 * Returns the "BlockEntityTag" compound from an item's tag, or null when the item has no tag or
 * that entry is missing or not of type 10, the NBT compound id.
 */
package obvino.obvino_sign.forge.mc1_15_2;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;

final class SignItemData {
    private SignItemData() {
    }

    static CompoundNBT blockEntityTag(ItemStack stack) {
        CompoundNBT tag = stack.func_77978_p();
        return tag != null && tag.func_150297_b("BlockEntityTag", 10) ? tag.func_74775_l("BlockEntityTag") : null;
    }
}
