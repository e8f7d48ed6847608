/*
 * Item renderer that draws sign images instead of the sign item model and hands every other stack
 * to the normal path. The constructor takes the texture manager, the model manager and the
 * ItemColors of the original. It then sets its own ItemModelMesher field to the original's mesher,
 * so the original's model mesher is the one this renderer uses.
 */
package obvino.obvino_sign.forge.mc1_12_1;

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
        super(mc.func_110434_K(), original.func_175037_a().func_178083_a(), (ItemColors) Reflect.get(Reflect.fieldOfType(RenderItem.class, ItemColors.class), original));
        Reflect.set(Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class), this, original.func_175037_a());
    }

    @Override
    public void func_180454_a(ItemStack stack, IBakedModel model) {
        SignImage image = SignItems.find(stack);
        if (image != null) {
            GlStateManager.func_179094_E();
            // Shifts the origin by half a unit on each axis before drawing the batches at scale
            // 1.0; the matrix is popped before drawn is reported.
            GlStateManager.func_179109_b(-0.5f, -0.5f, -0.5f);
            SignDraw.drawBatches(image.itemBatches(1.0));
            GlStateManager.func_179121_F();
            MarumaSign.drawn(image);
        } else {
            super.func_180454_a(stack, model);
        }
    }
}
