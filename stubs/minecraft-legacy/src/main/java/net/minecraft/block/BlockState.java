// Stand-in of Minecraft's BlockState (1.14.4 to 1.16.5; legacy group): a block with the value of one
// property.
package net.minecraft.block;

import net.minecraft.state.Property;

public class BlockState {
    private final Block block;
    private final Property<?> property;
    private final Object value;

    public <T> BlockState(Block block, Property<T> property, T value) {
        this.block = block;
        this.property = property;
        this.value = value;
    }

    /** The block. */
    public Block func_177230_c() {
        return block;
    }

    /** The value of a property. */
    @SuppressWarnings("unchecked")
    public <T> T func_177229_b(Property<T> property) {
        // Null for any other property here; Minecraft throws IllegalArgumentException.
        return property == this.property ? (T) value : null;
    }
}
