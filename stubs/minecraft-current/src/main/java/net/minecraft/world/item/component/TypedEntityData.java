// Stand-in of Minecraft's typed entity data (1.21.10 to 26.3 group): a block entity's saved tag.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class TypedEntityData<T> {
    private final T type;
    private final CompoundTag tag;

    public TypedEntityData(T type, CompoundTag tag) {
        this.type = type;
        this.tag = tag;
    }

    public CompoundTag getUnsafe() {
        return tag;
    }
}
