// Stand-in of Minecraft's item stack (1.17.1 to 1.21.8 group): SRG and Mojang members side by side; an
// item with its tag (up to 1.20.4) and its data components (from 1.20.6).
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;

public final class ItemStack {

    private final Item item;
    private CompoundTag tag;
    private final Map<DataComponentType<?>, Object> components = new ConcurrentHashMap<>();

    public ItemStack(Item item) {
        this.item = item;
        if (item.model != null) {
            // Only the item model is set here. From 1.20.5, Minecraft's stack starts with all of
            // its item's default components.
            components.put(DataComponents.ITEM_MODEL, item.model);
        }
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
        return tag;
    }

    public CompoundTag m_41783_() {
        return getTag();
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    // 1.20.6 and later
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    /**
     * Returns nothing here. Minecraft's set returns the value it replaced.
     */
    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }
}
