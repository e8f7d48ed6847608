// Stand-in of Minecraft's net.minecraft.client.renderer.entity.RenderItem (legacy group): in 1.7.10 the
// dropped item and GUI item renderer, in 1.8 the item renderer with its model mesher. RenderItem of
// 1.9 to 1.12.2 and ItemRenderer of 1.14.4 to 1.16.5 are its later names and extend it.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.ItemModelMesher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;

public class RenderItem {
    /** Whether items are drawn in a frame (1.7.10). */
    public static boolean field_82407_g;

    /** The z level of GUI items (1.7.10). */
    public float field_77023_b;
    private ItemModelMesher itemModelMesher;

    /** The 1.7.10 form. */
    public RenderItem() {
    }

    /** The 1.8 form: the model mesher over the models. */
    public RenderItem(TextureManager textures, ModelManager models) {
        // Ignores the texture manager, which Minecraft keeps as a field.
        itemModelMesher = new ItemModelMesher(models);
    }

    /** Sets the render manager (1.7.10). */
    public void func_76976_a(RenderManager manager) {
    }

    /** Draws an item in a GUI slot (1.7.10). */
    public void func_77015_a(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {
    }

    /** Draws an item with its effect in a GUI slot (1.7.10). */
    public void func_82406_b(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {
    }

    /** Draws a dropped item (1.7.10). */
    public void func_76986_a(EntityItem entity, double x, double y, double z, float yaw, float partialTicks) {
    }

    /** The model mesher (1.8 on). */
    public ItemModelMesher func_175037_a() {
        return itemModelMesher;
    }
}
