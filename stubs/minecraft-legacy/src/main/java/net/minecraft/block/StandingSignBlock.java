// Stand-in of Minecraft's standing sign block StandingSignBlock (1.14.4 to 1.16.5; legacy group).
package net.minecraft.block;

import net.minecraft.state.Property;

public class StandingSignBlock extends Block {
    /** The rotation, 0 to 15. */
    public static final Property<Integer> field_176413_a = new Property<>();
}
