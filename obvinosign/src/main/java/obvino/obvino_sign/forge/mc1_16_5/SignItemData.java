package obvino.obvino_sign.forge.mc1_16_5;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;

/** The BlockEntityTag NBT of a sign item, as-is. */
final class SignItemData {
    private SignItemData() {
    }

    static CompoundNBT blockEntityTag(ItemStack stack) {
        // Null when the stack has no tag or BlockEntityTag is not a compound.
        CompoundNBT tag = stack.func_77978_p();
        // 10 is the compound tag type
        return tag != null && tag.func_150297_b("BlockEntityTag", 10)
                ? tag.func_74775_l("BlockEntityTag") : null;
    }
}
