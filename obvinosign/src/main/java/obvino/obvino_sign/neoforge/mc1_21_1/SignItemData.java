/*
 * Returns the block entity data tag stored on an item stack, or null when the stack has no such
 * component.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** 1.21.1: アイテムのブロックエンティティデータを CustomData 経由で取り出す。 */
final class SignItemData {
	private SignItemData() {
	}

	static CompoundTag blockEntityTag(ItemStack stack) {
		CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
		return data == null ? null : data.getUnsafe();
	}
}
