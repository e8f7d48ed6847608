package obvino.obvino_sign.adapter;

import net.minecraft.class_1799;
import net.minecraft.class_2487;

/**
 * Reads the block-entity data a sign item carries under {@code BlockEntityTag}.
 */
final class SignItemData {
  private SignItemData() {
  }

  /**
   * @return the stack's {@code BlockEntityTag} compound, or null when the stack
   *     carries none.
   */
  static class_2487 blockEntityTag(class_1799 stack) {
    class_2487 tag = stack.method_7969();
    // Type 10 is the NBT compound id, so a BlockEntityTag of any other type counts as absent.
    return tag != null && tag.method_10573("BlockEntityTag", 10) ? tag.method_10562("BlockEntityTag") : null;
  }
}
