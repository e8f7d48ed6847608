/*
 * Draws any item stack for which SignItems.find returns an image from that image's item batches
 * through SignDraw. Every other stack falls through to the inherited drawing. The constructor
 * builds this renderer from values taken from mc and from the original renderer, then puts the
 * original's ItemModelMesher into its own field by reflection.
 */
package obvino.obvino_sign.forge.mc1_12;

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

/** Draws sign items that carry an image as that image instead of the plain sign model. */
final class SignRenderItem extends RenderItem {

    SignRenderItem(Minecraft mc, RenderItem original) {
        super(
                mc.func_110434_K(),
                original.func_175037_a().func_178083_a(),
                (ItemColors) Reflect.get(
                        Reflect.fieldOfType(RenderItem.class, ItemColors.class),
                        original));
        // This runs after super() returns, so whatever mesher the superclass constructor stored in
        // that field is overwritten with the original renderer's mesher.
        Reflect.set(
                Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class),
                this,
                original.func_175037_a());
    }

    @Override
    public void func_180454_a(ItemStack stack, IBakedModel model) {
        SignImage image = SignItems.find(stack);
        // An image stack returns early, after MarumaSign.drawn is told about the image, so the
        // inherited model drawing never runs for it.
        if (image != null) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(-0.5f, -0.5f, -0.5f);
            SignDraw.drawBatches(image.itemBatches(1.0));
            GlStateManager.func_179121_F();
            MarumaSign.drawn(image);
            return;
        }
        super.func_180454_a(stack, model);
    }
}
