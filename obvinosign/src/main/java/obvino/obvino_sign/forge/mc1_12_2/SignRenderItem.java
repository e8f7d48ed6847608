/*
 * Renders inventory items, drawing a sign image for stacks that SignItems.find maps to one and the
 * normal baked model for every other stack. The constructor takes its setup from the original
 * renderer, reading its ItemColors and writing its model mesher by reflection.
 */
package obvino.obvino_sign.forge.mc1_12_2;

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

/**
 * inventoryの絵を描画します
 *
 */
final class SignRenderItem extends RenderItem {
    SignRenderItem(Minecraft mc, RenderItem original) {
        super(
            mc.func_110434_K(),
            original.func_175037_a().func_178083_a(),
            (ItemColors) Reflect.get(Reflect.fieldOfType(RenderItem.class, ItemColors.class), original));
        // Replaces what the superclass constructor stored in the ItemModelMesher-typed field, so
        // model lookups go through the original renderer's object.
        Reflect.set(
            Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class),
            this,
            original.func_175037_a());
    }

    @Override
    public void func_180454_a(ItemStack stack, IBakedModel model) {
        SignImage image = SignItems.find(stack);
        // A found image skips the baked model entirely; the image batches are drawn at scale 1d
        // with an offset of -0.5 on each axis, and MarumaSign.drawn is told each time.
        if (image != null) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(-0.5F, -0.5F, -0.5F);
            SignDraw.drawBatches(image.itemBatches(1d));
            GlStateManager.func_179121_F();
            MarumaSign.drawn(image);
            return;
        }
        super.func_180454_a(stack, model);
    }
}
