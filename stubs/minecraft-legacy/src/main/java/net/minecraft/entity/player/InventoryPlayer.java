// Stand-in of Minecraft's player inventory (legacy group): the main slots as an array (1.7.10 to 1.10.2),
// as a list over that array (1.11 to 1.12.2) and by slot (1.14.4 to 1.16.5), and the selected hotbar slot.
package net.minecraft.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.item.ItemStack;

public class InventoryPlayer {
    /**
     * Minecraft names this array field_70462_a, like the list below.
     */
    public final ItemStack[] field_70462_a_2 = new ItemStack[36];
    public List<ItemStack> field_70462_a = Arrays.asList(field_70462_a_2);
    public int field_70461_c;

    /** The stack in a slot (1.14.4 to 1.16.5). */
    public ItemStack func_70301_a(int slot) {
        return field_70462_a_2[slot];
    }
}
