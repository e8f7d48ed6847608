// Stand-in of Minecraft's item renderer RenderItem (1.9 to 1.12.2; legacy group), the later name of
// entity.RenderItem: its colours (found by type) and the draw method.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.color.ItemColors;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.item.ItemStack;

public class RenderItem extends net.minecraft.client.renderer.entity.RenderItem {
    private final ItemColors itemColors;

    public RenderItem(TextureManager textures, ModelManager models, ItemColors colors) {
        super(textures, models);
        this.itemColors = colors;
    }

    /** Draws the stack with the given model. */
    public void func_180454_a(ItemStack stack, IBakedModel model) {
    }
}
