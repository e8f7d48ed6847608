// Stand-in of Minecraft's wall sign block (1.17.1 to 1.21.8 group): SRG and Mojang fields side by side.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class WallSignBlock extends Block {

    public static final Property<Direction> FACING = new Property<>();
    public static final Property<Direction> f_58064_ = FACING;
    // FACING as the forge 1.21.3 and 1.21.8 and neoforge 1.21.5 adapters name it
    public static final Property<Direction> FACING_2 = FACING;
}
