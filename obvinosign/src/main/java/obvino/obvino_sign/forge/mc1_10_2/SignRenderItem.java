/*
 * Replaces the client's item renderer, drawing sign items that carry an image through
 * SignDraw.drawBatches and passing every other stack to the superclass.
 */
package obvino.obvino_sign.forge.mc1_10_2;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.ItemModelMesher;
import net.minecraft.client.renderer.RenderItem;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.color.ItemColors;
import net.minecraft.item.ItemStack;

/** Item renderer that draws sign items carrying an image instead of their model. */
final class SignRenderItem extends RenderItem {
    SignRenderItem(Minecraft mc, RenderItem original) {
        // Reuses the original renderer's ItemColors. After the super call, it points this
        // renderer's ItemModelMesher field at the original's mesher, so both use the same mesher
        // object.
        super(mc.func_110434_K(), original.func_175037_a().func_178083_a(),
                (ItemColors) Reflect.get(Reflect.fieldOfType(RenderItem.class, ItemColors.class), original));
        Reflect.set(Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class), this,
                original.func_175037_a());
    }

    @Override
    public void func_180454_a(ItemStack stack, IBakedModel model) {
        SignImage image = SignItems.find(stack);
        if (image == null) {
            super.func_180454_a(stack, model);
            return;
        }
        GlStateManager.func_179094_E();
        // Shifts by half a unit on each axis before drawing the item batches at distance 1.0,
        // inside a push and pop so the shift does not carry over to later items.
        GlStateManager.func_179109_b(-0.5f, -0.5f, -0.5f);
        SignDraw.drawBatches(image.itemBatches(1.0));
        GlStateManager.func_179121_F();
        MarumaSign.drawn(image);
    }
}
