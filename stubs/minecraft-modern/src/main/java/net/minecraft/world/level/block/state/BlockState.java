// Stand-in of Minecraft's block state (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {

    public Block getBlock() {
        return null;
    }

    public Block m_60734_() {
        return getBlock();
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return null;
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        return getValue(property);
    }
}
