// Stand-in of Minecraft's block state definition (1.21.10 to 26.3 group).
package net.minecraft.world.level.block.state;

import java.util.List;

public class StateDefinition {
    private final List<BlockState> states;

    public StateDefinition(List<BlockState> states) {
        this.states = states;
    }

    public List<BlockState> getPossibleStates() {
        return states;
    }
}
