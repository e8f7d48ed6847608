// Stand-in of Minecraft's block entity (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {

    private final BlockPos pos;
    private final BlockState blockState;

    public BlockEntity(BlockPos pos, BlockState blockState) {
        this.pos = pos;
        this.blockState = blockState;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockPos m_58899_() {
        return pos;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public BlockState m_58900_() {
        return blockState;
    }
}
