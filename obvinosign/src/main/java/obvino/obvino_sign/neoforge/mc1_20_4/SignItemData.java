package obvino.obvino_sign.neoforge.mc1_20_4;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * 看板アイテムの NBT を読む。
 */
final class SignItemData {

  private SignItemData() {}

  /**
   * {@code BlockEntityTag} の CompoundTag を返す。タグが無いか CompoundTag でなければ null。
   */
  static CompoundTag blockEntityTag(ItemStack itemStack) {
    CompoundTag tag = itemStack.getTag();
    // 10 is the NBT compound tag id. A BlockEntityTag of any other type counts as absent.
    if (tag == null || !tag.contains("BlockEntityTag", 10)) return null;
    return tag.getCompound("BlockEntityTag");
  }
}
