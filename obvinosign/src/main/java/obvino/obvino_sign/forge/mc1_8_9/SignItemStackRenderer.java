package obvino.obvino_sign.forge.mc1_8_9;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer;
import net.minecraft.item.ItemStack;

/**
 * Draws sign stacks that carry a sign image.
 *
 * <p>Wraps the existing renderer so every other stack is drawn as before.</p>
 */
final class SignItemStackRenderer extends TileEntityItemStackRenderer {

    /**
     * May be null, in which case the superclass draws the stack.
     */
    private final TileEntityItemStackRenderer parent;

    SignItemStackRenderer(TileEntityItemStackRenderer parent) {
        this.parent = parent;
    }

    @Override
    public void func_179022_a(ItemStack stack) {
        // Only sign items with an image found are drawn here. Every other stack passes on
        // unchanged.
        if (stack != null && SignItems.isSign(stack.func_77973_b())) {
            SignImage sign = SignItems.find(stack);
            if (sign != null) {
                SignItems.drawItem(sign);
                return;
            }
        }
        if (parent != null) {
            parent.func_179022_a(stack);
            return;
        }
        super.func_179022_a(stack);
    }
}
