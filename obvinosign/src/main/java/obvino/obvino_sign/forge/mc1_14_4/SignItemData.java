/*
 * Reads a stack's NBT and returns its BlockEntityTag compound, or null when the stack has no tag
 * or that key is missing or not of type 10.
 */
package obvino.obvino_sign.forge.mc1_14_4;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;

/**
 * 看板アイテムのNBTを読みます<br>
 * 
 *
 */
final class SignItemData {
    private SignItemData(){}
    
    /** BlockEntityTag が複合タグ(型10)であれば返します */
    static CompoundNBT blockEntityTag(ItemStack stack) {
        CompoundNBT tag = stack.func_77978_p();
        return tag != null && tag.func_150297_b("BlockEntityTag", 10) ? tag.func_74775_l("BlockEntityTag") : null;
    }
}
