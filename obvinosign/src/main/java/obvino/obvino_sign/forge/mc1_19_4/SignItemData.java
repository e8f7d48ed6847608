/*
 * Returns the stack's nested BlockEntityTag compound, or null when the stack has no tag or no
 * compound under that key.
 */
package obvino.obvino_sign.forge.mc1_19_4;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

final class SignItemData {
	private SignItemData() {
	}

	static CompoundTag blockEntityTag(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		// 10 is the compound tag type id.
		return tag != null && tag.m_128425_("BlockEntityTag", 10) ? tag.m_128469_("BlockEntityTag") : null;
	}
}
