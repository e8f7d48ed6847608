// Stand-in of Minecraft's block entity render dispatcher (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {

    // Found by type by the adapters.

    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
}
