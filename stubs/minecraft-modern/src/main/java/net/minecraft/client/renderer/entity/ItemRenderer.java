// Stand-in of Minecraft's item renderer (1.17.1 to 1.21.8 group): the renderer of block-entity items
// and the item model lookup, up to 1.21.3.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemModelShaper;

public class ItemRenderer {

    // Found by type by the adapters.
    private BlockEntityWithoutLevelRenderer blockEntityRenderer;
    private ItemModelShaper itemModelShaper;

    public ItemRenderer(BlockEntityWithoutLevelRenderer blockEntityRenderer, ItemModelShaper itemModelShaper) {
        this.blockEntityRenderer = blockEntityRenderer;
        this.itemModelShaper = itemModelShaper;
    }

    /** Read by the host: the current renderer of block-entity items. */
    public BlockEntityWithoutLevelRenderer getBlockEntityRenderer() {
        return blockEntityRenderer;
    }

    public ItemModelShaper getItemModelShaper() {
        return itemModelShaper;
    }
}
