// Stand-in of Minecraft's Block (1.21.10 to 26.3 group): one state per value of its property.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final StateDefinition stateDefinition;

    /**
     * Minecraft's takes block properties; states here come from one property's values.
     */
    protected <T> Block(Property<T> property, List<T> values) {
        List<BlockState> states = new ArrayList<>();
        for (T value : values) {
            states.add(new BlockState(this, Map.of(property, value)));
        }
        stateDefinition = new StateDefinition(List.copyOf(states));
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }
}
