/*
 * Vanilla sign renderer that stands aside for signs SignDraw.find gives an image for, drawing
 * nothing for them here; WorldPass draws those images in its own pass.
 */
package obvino.obvino_sign.forge.mc1_8_9;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

final class SignRenderer extends TileEntitySignRenderer {
    @Override
    public void func_180535_a(TileEntitySign sign, double x, double y, double z, // renderTileEntityAt
            float partialTicks, int destroyStage) {
        // Spectators see only the real sign — vanilla text included
        if (SignDraw.find(sign) == null || Mc.isSpectator()) {
            super.func_180535_a(sign, x, y, z, partialTicks, destroyStage);
        }
    }
}
