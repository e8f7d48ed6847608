// Stand-in of Minecraft's block entity (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Concrete here, while the game's BlockEntity is abstract; no level is kept.
 */
public class BlockEntity {

    private final BlockEntityType<?> type;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.pos = pos;
        this.state = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockPos m_58899_() {
        return getBlockPos();
    }

    public BlockState getBlockState() {
        return state;
    }

    public BlockState m_58900_() {
        return getBlockState();
    }
}
