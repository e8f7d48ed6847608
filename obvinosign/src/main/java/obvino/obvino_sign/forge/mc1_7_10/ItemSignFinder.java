/*
 * Reads four sign lines from an item's NBT and turns them into a sign image through
 * MarumaSign.itemSign. The keys Text1 to Text4 are read from a BlockEntityTag compound when one
 * exists, otherwise from the root tag. A null stack, a non-sign item, a missing tag or a missing
 * Text1 each yield null.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.item.ItemSign;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagString;

/** Builds a {@link SignImage} from a 1.7.10 sign item's {@code BlockEntityTag} (or its root tag). */
final class ItemSignFinder {
    private ItemSignFinder() {}

    static SignImage find(ItemStack stack) {
        if (stack == null) {
            return null;
        }
        if (!(stack.func_77973_b() instanceof ItemSign)) {
            return null;
        }
        NBTTagCompound nbt = stack.func_77978_p();
        if (nbt == null) {
            return null;
        }
        // Type 10 is the NBT compound type, so a BlockEntityTag of any other type is ignored and
        // the root tag is read instead.
        NBTTagCompound blockNbt = nbt.func_150297_b("BlockEntityTag", 10) ? nbt.func_74775_l("BlockEntityTag") : nbt;
        if (!blockNbt.func_74764_b("Text1")) {
            return null;
        }
        String[] lines = new String[4];
        for (int i = 0; i < 4; i++) {
            lines[i] = readLine(blockNbt, "Text" + (i + 1));
        }
        return MarumaSign.itemSign(lines);
    }

    /**
     * A missing line becomes an empty string, and a tag that is not a string falls back to its
     * toString form.
     */
    private static String readLine(NBTTagCompound nbt, String key) {
        if (!nbt.func_74764_b(key)) {
            return "";
        }
        NBTBase tag = nbt.func_74781_a(key);
        if (tag instanceof NBTTagString) {
            return ((NBTTagString) tag).func_150285_a_();
        }
        return tag != null ? tag.toString() : "";
    }
}
