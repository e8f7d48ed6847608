// Stand-in of Minecraft's block entity (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {

    public BlockPos getBlockPos() {
        return null;
    }

    public BlockPos m_58899_() {
        return getBlockPos();
    }

    public BlockState getBlockState() {
        return null;
    }

    public BlockState m_58900_() {
        return getBlockState();
    }
}
