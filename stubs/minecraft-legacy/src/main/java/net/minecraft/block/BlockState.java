// Stand-in of Minecraft's BlockState (1.14.4 to 1.16.5; legacy group).
package net.minecraft.block;

import net.minecraft.state.Property;

public class BlockState {
    /** The block. */
    public Block func_177230_c() {
        return null;
    }

    /** The value of a property. */
    public <T> T func_177229_b(Property<T> property) {
        return null;
    }
}
