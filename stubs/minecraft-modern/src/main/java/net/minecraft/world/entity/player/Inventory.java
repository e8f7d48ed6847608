// Stand-in of Minecraft's player inventory (1.17.1 to 1.21.8 group): SRG and Mojang members side by
// side; the slots and the selected slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {

    /**
     * Only the 36 main slots exist here, so slots 36 and up throw. Minecraft's getItem also
     * reaches the armour and offhand slots.
     */
    private final ItemStack[] items = new ItemStack[36];
    public int selected;
    public int f_35977_;

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public ItemStack m_8020_(int slot) {
        return getItem(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    // 1.21.5 and later
    public void setSelectedSlot(int slot) {
        selected = slot;
    }
}
