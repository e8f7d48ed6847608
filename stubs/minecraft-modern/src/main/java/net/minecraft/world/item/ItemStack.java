// Stand-in of Minecraft's item stack (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;

public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public Item m_41720_() {
        return item;
    }

    public boolean is(Item item) {
        return this.item == item;
    }

    public boolean m_150930_(Item item) {
        return is(item);
    }

    // Up to 1.20.4
    public CompoundTag getTag() {
        return null;
    }

    public CompoundTag m_41783_() {
        return getTag();
    }

    // 1.20.6 and later
    public <T> T get(DataComponentType<T> type) {
        return null;
    }
}
