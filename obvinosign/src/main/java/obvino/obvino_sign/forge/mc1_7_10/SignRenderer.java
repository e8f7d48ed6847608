/*
 * Vanilla sign text is drawn only when SignDraw.find returns null. A sign with an image draws
 * nothing here; WorldPass draws it.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

final class SignRenderer extends TileEntitySignRenderer {

    @Override
    public void func_147500_a(TileEntitySign sign, double x, double y, double z, float partialTicks) {
        if (SignDraw.find(sign) == null) {
            super.func_147500_a(sign, x, y, z, partialTicks);
        }
    }
}
