// Stand-in of Minecraft's client world (1.17.1 to 1.21.8 group): the block entities placed in it.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientLevel {

    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();

    public void setBlockEntity(BlockEntity entity) {
        blockEntities.put(entity.getBlockPos(), entity);
    }

    public Collection<BlockEntity> getBlockEntities() {
        return blockEntities.values();
    }
}
