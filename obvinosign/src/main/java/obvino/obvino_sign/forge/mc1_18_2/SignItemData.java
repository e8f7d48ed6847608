/*
 * Reads the nested BlockEntityTag compound from an item stack's tag, returning null when the stack
 * has no tag or that entry is missing or not a compound (NBT type 10).
 */
package obvino.obvino_sign.forge.mc1_18_2;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

final class SignItemData {

    private SignItemData() {}

    static CompoundTag blockEntityTag(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_("BlockEntityTag", 10) ? tag.m_128469_("BlockEntityTag") : null;
    }
}
