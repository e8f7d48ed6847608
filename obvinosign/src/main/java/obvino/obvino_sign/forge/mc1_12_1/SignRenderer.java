/*
 * Vanilla sign renderer that draws nothing for signs that have an image, unless the player is a
 * spectator, in which case the vanilla sign is drawn.
 */
package obvino.obvino_sign.forge.mc1_12_1;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

final class SignRenderer extends TileEntitySignRenderer {
    @Override
    public void func_192841_a(TileEntitySign tileEntityIn, double x, double y, double z, float partialTicks, int destroyStage, float alpha) {
        if (SignDraw.find(tileEntityIn) == null || Mc.isSpectator()) {
            super.func_192841_a(tileEntityIn, x, y, z, partialTicks, destroyStage, alpha);
        }
    }
}
