/*
 * Replaces the item renderer so that stacks which SignItems maps to a SignImage are drawn from
 * that image's item batches instead of their baked model. All other stacks fall through to the
 * inherited rendering. The constructor copies the original renderer's ItemColors by reflection and
 * then takes over the original's ItemModelMesher, so both renderers look models up through the
 * same mesher object.
 */
package obvino.obvino_sign.forge.mc1_9_4;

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
 * アイテムモデル差し替え。アイテムを描くとき、
 * サインアイテムのモデルを画像で上書きする。
 */
final class SignRenderItem extends RenderItem {
    SignRenderItem(Minecraft mc, RenderItem original) {
        super(mc.func_110434_K(), original.func_175037_a().func_178083_a(),
                (ItemColors) Reflect.get(Reflect.fieldOfType(RenderItem.class, ItemColors.class), original));
        // Overwrites the mesher that the superclass constructor set, so this instance shares the
        // original renderer's mesher object.
        Reflect.set(Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class), this,
                original.func_175037_a());
    }

    @Override
    public void func_180454_a(ItemStack stack, IBakedModel model) {
        SignImage image = SignItems.find(stack);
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
