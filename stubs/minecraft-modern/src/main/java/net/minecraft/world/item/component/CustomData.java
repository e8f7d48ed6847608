// Stand-in of Minecraft's custom data component, from 1.20.6 (1.17.1 to 1.21.8 group).
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {

    public CompoundTag getUnsafe() {
        return null;
    }
}
