// Stand-in of Minecraft's standing sign block (1.17.1 to 1.21.8 group): SRG and Mojang fields side by side.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class StandingSignBlock extends Block {

    public static final Property<Integer> ROTATION = new Property<>();
    public static final Property<Integer> f_56987_ = ROTATION;
}
