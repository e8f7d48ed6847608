/*
 * Reads the block entity data component of an item stack as an NBT compound, or returns null when
 * the stack carries none.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

final class SignItemData {
	private SignItemData() {
	}

	static CompoundTag blockEntityTag(ItemStack stack) {
		CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
		return data == null ? null : data.getUnsafe();
	}
}
