// Stand-in of Minecraft's wall sign block (1.21.10 to 26.3 group): its facing, under both names the versions use.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class WallSignBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");
    public static final Property<Direction> FACING_2 = FACING;

    private WallSignBlock() {
        super(FACING, List.of(Direction.values()));
    }
}
