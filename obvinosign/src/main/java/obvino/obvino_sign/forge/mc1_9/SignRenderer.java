/*
 * Skips the default sign rendering for signs that have an image, because WorldPass draws those.
 * Signs without an image still get the default path, and so does every sign while Mc.isSpectator()
 * is true.
 */
package obvino.obvino_sign.forge.mc1_9;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

final class SignRenderer extends TileEntitySignRenderer {
    @Override public void func_180535_a(TileEntitySign sign, double x, double y, double z, float partialTicks, int destroyStage) {
        if (SignDraw.find(sign) == null || Mc.isSpectator()) {
            super.func_180535_a(sign, x, y, z, partialTicks, destroyStage);
        }
    }
}
