/*
 * Reads the nested BlockEntityTag compound from an item stack's tag. It returns null when the
 * stack has no tag, or when that entry is missing or is not of compound type 10.
 */
package obvino.obvino_sign.forge.mc1_20_1;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** 看板アイテムのデータ読み出しの一点集約。 */
final class SignItemData {

    private SignItemData() {
    }

    /** "BlockEntityTag" 複合タグ（型 10）を返す。無ければ null。 */
    static CompoundTag blockEntityTag(final ItemStack stack) {
        final CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_("BlockEntityTag", 10) ? tag.m_128469_("BlockEntityTag") : null;
    }
}
