// Stand-in of Minecraft's block entity render dispatcher (1.17.1 to 1.21.8 group): the renderer of
// each type.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {

    // Found by type by the adapters.
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;

    public BlockEntityRenderDispatcher(Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers) {
        this.renderers = renderers;
    }

    /** The current renderer of the type, or null. */
    public BlockEntityRenderer<?> getRenderer(BlockEntityType<?> type) {
        return renderers.get(type);
    }
}
