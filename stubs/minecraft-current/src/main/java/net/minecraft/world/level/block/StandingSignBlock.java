// Stand-in of Minecraft's standing sign block (1.21.10 to 26.3 group): sixteen rotations.
package net.minecraft.world.level.block;

import java.util.stream.IntStream;

import net.minecraft.world.level.block.state.properties.Property;

public class StandingSignBlock extends Block {
    public static final Property<Integer> ROTATION = new Property<>("rotation");

    public StandingSignBlock() {
        super(ROTATION, IntStream.range(0, 16).boxed().toList());
    }
}
