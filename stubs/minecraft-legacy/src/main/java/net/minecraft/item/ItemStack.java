// Stand-in of Minecraft's ItemStack (legacy group): the item it holds and its tag.
package net.minecraft.item;

import net.minecraft.nbt.CompoundNBT;

public class ItemStack {
    private final Item item;
    private CompoundNBT tag;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item func_77973_b() {
        return item;
    }

    /** Whether the stack has a tag. */
    public boolean func_77942_o() {
        return tag != null;
    }

    /** The tag; 1.7.10 to 1.12.2 take it as the NBTTagCompound it extends. */
    public CompoundNBT func_77978_p() {
        return tag;
    }

    /**
     * Named func_77982_d in Minecraft; setTag is this stub's name.
     */
    public void setTag(CompoundNBT tag) {
        this.tag = tag;
    }
}
