/*
 * Replaces the item renderer so that a stack for which SignItems.find returns a SignImage is drawn
 * from that image, while every other stack falls through to the inherited rendering. The
 * constructor builds the superclass from values taken from mc and the original renderer, including
 * its ItemColors found by field type. It then overwrites this instance's own mesher field with the
 * original's mesher.
 */
package obvino.obvino_sign.forge.mc1_11_2;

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
 * 看板アイテムを SignImage で描画する RenderItem 差し替え。
 */
final class SignRenderItem extends RenderItem {

    SignRenderItem(final Minecraft mc, final RenderItem original) {
        super(mc.func_110434_K(), original.func_175037_a().func_178083_a(),
                (ItemColors) Reflect.get(
                        Reflect.fieldOfType(RenderItem.class, ItemColors.class), original));
        // 差し替え対象が持っているのと同じ mesher を使う。
        Reflect.set(Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class),
                this, original.func_175037_a());
    }

    @Override
    public void func_180454_a(final ItemStack stack, final IBakedModel model) {
        final SignImage image = SignItems.find(stack);
        if (image != null) {
            // モデル規約に合わせ、1 ブロックの立方体を中心に揃えて描く。
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(-0.5F, -0.5F, -0.5F);
            SignDraw.drawBatches(image.itemBatches(1.0));
            GlStateManager.func_179121_F();
            // Reports the image as drawn only after the matrix is restored, as SignDraw.draw does
            // for placed signs.
            MarumaSign.drawn(image);
            return;
        }
        super.func_180454_a(stack, model);
    }
}
