/*
 * Reads the compound BlockEntityTag (NBT type 10) from an item stack's tag, returning null when
 * the stack has no tag or the entry is missing or not a compound.
 */
package obvino.obvino_sign.forge.mc1_17_1;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

final class SignItemData {

    private SignItemData() {
    }

    /**
     * アイテムスタックのタグから `BlockEntityTag` を取り出す。無ければ null。
     */
    static CompoundTag blockEntityTag(final ItemStack stack) {
        final CompoundTag tag = stack.m_41783_();
        if (tag != null
            && tag.m_128425_("BlockEntityTag", 10)) {
            return tag.m_128469_("BlockEntityTag");
        }
        return null;
    }
}
