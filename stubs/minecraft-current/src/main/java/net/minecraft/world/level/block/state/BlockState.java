// Stand-in of Minecraft's BlockState (1.21.10 to 26.3 group): a block and its property values.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        // A property the state lacks gives null here; Minecraft throws IllegalArgumentException.
        return (T) values.get(property);
    }

    /** The position's render seed. */
    public long getSeed(BlockPos pos) {
        return pos.hashCode() * 0x9E3779B97F4A7C15L;
    }
}
