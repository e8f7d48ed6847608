/*
 * Built by SignItems.install from the RenderItem it replaces. The constructor hands the superclass
 * the game's texture manager, a value from the original's model mesher and the original's
 * ItemColors. The render override asks SignItems.find about each stack.
 */
package obvino.obvino_sign.forge.mc1_10;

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

// Draws sign items that carry an image with the image's item batches; everything else renders as usual.
final class SignRenderItem extends RenderItem {
    SignRenderItem(final Minecraft mc, final RenderItem original) {
        super(mc.func_110434_K(), original.func_175037_a().func_178083_a(),
                (ItemColors) Reflect.get(Reflect.fieldOfType(RenderItem.class, ItemColors.class), original));
        // Overwrites this instance's ItemModelMesher field with the original's, so both renderers
        // share one mesher.
        Reflect.set(Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class), this, original.func_175037_a());
    }

    @Override
    public void func_180454_a(final ItemStack stack, final IBakedModel model) {
        final SignImage image = SignItems.find(stack);
        if (image == null) {
            super.func_180454_a(stack, model);
            return;
        }

        // The -0.5 offset is pushed and popped around the batches so it never reaches later items;
        // MarumaSign.drawn runs only after the matrix is restored.
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(-0.5F, -0.5F, -0.5F);
        SignDraw.drawBatches(image.itemBatches(1.0));
        GlStateManager.func_179121_F();
        MarumaSign.drawn(image);
    }
}
