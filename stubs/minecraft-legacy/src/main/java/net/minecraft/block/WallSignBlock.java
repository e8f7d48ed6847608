// Stand-in of Minecraft's wall sign block WallSignBlock (1.14.4 to 1.16.5; legacy group).
package net.minecraft.block;

import net.minecraft.state.Property;
import net.minecraft.util.Direction;

public class WallSignBlock extends Block {
    /** The facing. */
    public static final Property<Direction> field_176412_a = new Property<>();
}
