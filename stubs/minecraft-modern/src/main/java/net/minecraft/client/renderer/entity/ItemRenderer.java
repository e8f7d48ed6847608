// Stand-in of Minecraft's item renderer (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemModelShaper;

public class ItemRenderer {

    // Found by type by the adapters.

    private BlockEntityWithoutLevelRenderer blockEntityRenderer;
    private ItemModelShaper itemModelShaper;
}
