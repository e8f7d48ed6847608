/*
 * Replaces the client's item renderer so that stacks recognised by SignItems.find draw as sign
 * images instead of their model; all other stacks fall through to the superclass. The constructor
 * takes the original's ItemColors and the object returned by its func_175037_a, so other items
 * render with the same data.
 */
package obvino.obvino_sign.forge.mc1_9;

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

final class SignRenderItem extends RenderItem {
    SignRenderItem(Minecraft mc, RenderItem original) {
        super(mc.func_110434_K(), original.func_175037_a().func_178083_a(),
                (ItemColors) Reflect.get(Reflect.fieldOfType(RenderItem.class, ItemColors.class), original));
        // Overwrites the ItemModelMesher field so this instance holds the same mesher object as
        // the original.
        Reflect.set(Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class), this, original.func_175037_a());
    }

    @Override
    public void func_180454_a(ItemStack stack, IBakedModel model) {
        SignImage image = SignItems.find(stack);
        if (image != null) {
            GlStateManager.func_179094_E();
            // Shifts by half a unit on each axis before drawing the item batches at distance 1.0;
            // the push and pop keep the shift local to this stack.
            GlStateManager.func_179109_b(-0.5f, -0.5f, -0.5f);
            SignDraw.drawBatches(image.itemBatches(1.0));
            GlStateManager.func_179121_F();
            MarumaSign.drawn(image);
            return;
        }
        super.func_180454_a(stack, model);
    }
}
