/*
 * Stands in for the shared tile-entity item renderer. Sign items whose NBT yields an image are
 * drawn by SignItems.drawItem. All other stacks go to the renderer it replaced, or to the
 * superclass when that renderer was null.
 */
package obvino.obvino_sign.forge.mc1_8_8;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer;
import net.minecraft.item.ItemStack;

/** 画像付きの看板アイテムはその画像を描き、それ以外は元のレンダラーへ委ねる。 */
final class SignItemStackRenderer extends TileEntityItemStackRenderer {
    private final TileEntityItemStackRenderer parent;

    SignItemStackRenderer(TileEntityItemStackRenderer parent) {
        this.parent = parent;
    }

    @Override
    public void func_179022_a(ItemStack stack) {
        if (stack != null && SignItems.isSign(stack.func_77973_b())) {
            SignImage sign = SignItems.find(stack);
            if (sign != null) {
                SignItems.drawItem(sign);
                return;
            }
        }
        if (parent != null)
            parent.func_179022_a(stack);
        else
            super.func_179022_a(stack);
    }
}
