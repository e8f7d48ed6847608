/*
 * Returns the item's BlockEntityTag compound, or null when the stack has no tag or the entry is
 * not a compound.
 */
package obvino.obvino_sign.forge.mc1_19_3;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * 看板アイテムの BlockEntityTag の取り出し。
 */
final class SignItemData {

    private SignItemData() {
    }

    static CompoundTag blockEntityTag(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // 10 は CompoundTag の型番号
        if (tag != null && tag.m_128425_("BlockEntityTag", 10)) {
            return tag.m_128469_("BlockEntityTag");
        }
        return null;
    }
}
