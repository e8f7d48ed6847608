// Stand-in of Minecraft's player inventory (1.21.10 to 26.3 group): the hotbar and the selected slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private volatile int selected;

    public ItemStack getItem(int slot) {
        // An unset slot gives null here; Minecraft fills its empty slots with ItemStack.EMPTY.
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }
}
