// Stand-in of Minecraft's Level (1.21.10 to 26.3 group): the block entities placed in it.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();

    /** The state of the block entity at the position, or null where there is none. */
    public BlockState getBlockState(BlockPos pos) {
        BlockEntity entity = blockEntities.get(pos);
        // A position without a sign gives null here; Minecraft's level gives the block there,
        // which is air where empty.
        return entity == null ? null : entity.getBlockState();
    }

    public void setBlockEntity(BlockEntity entity) {
        entity.setLevel(this);
        blockEntities.put(entity.getBlockPos(), entity);
    }

    public Collection<BlockEntity> getBlockEntities() {
        return blockEntities.values();
    }
}
