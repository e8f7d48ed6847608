package obvino.obvino_sign.forge.mc1_7_10;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

/**
 * {@code ItemRenderer} that draws the sign image for held item stacks carrying one,
 * and falls back to vanilla otherwise.
 */
final class VanillaItemRenderer extends ItemRenderer {

    VanillaItemRenderer(Minecraft mc) {
        super(mc);
    }

    @Override
    public void func_78443_a(EntityLivingBase entity, ItemStack stack, int pass) {
        SignImage image = ItemSignFinder.find(stack);
        if (image != null) SignItemDraw.drawEquipped(image);
        else super.func_78443_a(entity, stack, pass);
    }
}
