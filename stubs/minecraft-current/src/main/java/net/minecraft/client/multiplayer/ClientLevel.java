// Stand-in of Minecraft's client level (1.21.10 to 26.3 group).
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Imitates the client level, but sendBlockUpdated does nothing, whereas Minecraft's tells the
 * level renderer to redraw the changed block.
 */
public class ClientLevel extends Level {
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
