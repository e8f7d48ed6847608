/*
 * Returns the compound under BlockEntityTag in a stack's tag, or null when the stack has no tag or
 * that entry fails the m_128425_ check with type 10.
 */
package obvino.obvino_sign.forge.mc1_19_2;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** 看板アイテムの BlockEntityTag 取り出しヘルパー. */
final class SignItemData {
    private SignItemData() {
    }

    /** 看板 BlockEntity タグを返す. 無ければ null. */
    static CompoundTag blockEntityTag(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_("BlockEntityTag", 10)
                ? tag.m_128469_("BlockEntityTag")
                : null;
    }
}
