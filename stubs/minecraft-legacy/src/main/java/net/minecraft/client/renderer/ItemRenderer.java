// Stand-in of Minecraft's net.minecraft.client.renderer.ItemRenderer (legacy group): in 1.7.10 to 1.12.2
// the held item renderer, in 1.14.4 to 1.16.5 the later name of RenderItem, which it extends.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.color.ItemColors;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

public class ItemRenderer extends RenderItem {
    /** The 1.7.10 form. */
    public ItemRenderer(Minecraft mc) {
        // Ignores the client, which Minecraft's 1.7.10 form keeps.
        super(null, null, null);
    }

    /** The 1.14.4 to 1.16.5 form. */
    public ItemRenderer(TextureManager textures, ModelManager models, ItemColors colors) {
        super(textures, models, colors);
    }

    /** Draws the item an entity holds (1.7.10). */
    public void func_78443_a(EntityLivingBase entity, ItemStack stack, int pass) {
    }
}
