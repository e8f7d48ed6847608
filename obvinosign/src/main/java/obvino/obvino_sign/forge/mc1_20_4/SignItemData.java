/*
 * Reads an item's BlockEntityTag compound; SignItems uses it to recover the text stored on a sign
 * item.
 */
package obvino.obvino_sign.forge.mc1_20_4;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

final class SignItemData {

  private SignItemData() {}

  /** アイテムの BlockEntityTag (compound)。無ければ null。 */
  static CompoundTag blockEntityTag(ItemStack stack) {
    CompoundTag tag = stack.m_41783_();
    // Type id 10 is the NBT compound id, so a BlockEntityTag of any other type yields null.
    return tag != null && tag.m_128425_("BlockEntityTag", 10) ? tag.m_128469_("BlockEntityTag") : null;
  }
}
