/*
 * Draws sign images in place of the normal item model for stacks that SignItems.find recognizes,
 * and uses the superclass for all other stacks. The constructor builds the subclass from the
 * original renderer's ItemColors. It then sets its own ItemModelMesher field to the original's
 * mesher, finding both fields by type through reflection. The override that takes a stack and a
 * baked model either draws the sign image's item batches or defers to the superclass.
 */
package obvino.obvino_sign.forge.mc1_11;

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
        Reflect.set(Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class), this, original.func_175037_a());
    }

    @Override
    public void func_180454_a(ItemStack stack, IBakedModel model) {
        SignImage sign = SignItems.find(stack);
        if (sign != null) {
            GlStateManager.func_179094_E();
            // The push/pop pair around this half-unit shift keeps the translation from leaking
            // into items drawn afterwards.
            GlStateManager.func_179109_b(-0.5F, -0.5F, -0.5F);
            SignDraw.drawBatches(sign.itemBatches(1.0));
            GlStateManager.func_179121_F();
            MarumaSign.drawn(sign);
            return;
        }
        super.func_180454_a(stack, model);
    }
}
