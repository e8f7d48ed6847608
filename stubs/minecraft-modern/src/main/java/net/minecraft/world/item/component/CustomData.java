// Stand-in of Minecraft's custom data component, from 1.20.6 (1.17.1 to 1.21.8 group): a saved tag.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag);
    }

    public CompoundTag getUnsafe() {
        return tag;
    }
}
