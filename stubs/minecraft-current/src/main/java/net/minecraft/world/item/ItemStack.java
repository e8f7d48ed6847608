// Stand-in of Minecraft's ItemStack (1.21.10 to 26.3 group): an item and its data components.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;

public final class ItemStack {
    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new ConcurrentHashMap<>();

    public ItemStack(Item item) {
        this.item = item;
        // Only the model is set here; Minecraft's stack starts with all the item's default
        // components.
        if (item.model != null) {
            components.put(DataComponents.ITEM_MODEL, item.model);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public boolean is(Item other) {
        return item == other;
    }
}
