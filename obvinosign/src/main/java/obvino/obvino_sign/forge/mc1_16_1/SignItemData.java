/*
 * Reads the BlockEntityTag compound from an item's NBT, returning null when the item has no tag or
 * the entry is missing or not of the checked type.
 */
package obvino.obvino_sign.forge.mc1_16_1;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;

/**
 * アイテムの NBT から看板の中身を取り出す。
 */
final class SignItemData {
    private SignItemData() { }

    /** アイテムの BlockEntityTag（複合タグ）を返す。無ければ null */
    static CompoundNBT blockEntityTag(ItemStack stack) {
        CompoundNBT tag = stack.func_77978_p();
        return tag == null || !tag.func_150297_b("BlockEntityTag", 10)
                ? null
                : tag.func_74775_l("BlockEntityTag");
    }
}
