package obvino.obvino_sign.forge.mc1_8;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer;
import net.minecraft.item.ItemStack;

/** Draws the image of signs with MarumaSign data when they are rendered as
 * item stacks, and hands every other stack to the wrapped renderer. */
final class SignItemStackRenderer extends TileEntityItemStackRenderer {

    private final TileEntityItemStackRenderer original;

    SignItemStackRenderer(TileEntityItemStackRenderer original) {
        this.original = original;
    }

    @Override
    public void func_179022_a(ItemStack stack) {
        // Signs without MarumaSign data, like any other stack, go to the wrapped renderer.
        if (stack != null && SignItems.isSign(stack.func_77973_b())) {
            SignImage sign = SignItems.find(stack);
            if (sign != null) {
                SignItems.drawItem(sign);
                return;
            }
        }
        // A null wrapped renderer falls back to the superclass drawing.
        if (original != null) {
            original.func_179022_a(stack);
        } else {
            super.func_179022_a(stack);
        }
    }

}
