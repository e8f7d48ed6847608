package obvino.obvino_sign.forge.mc1_10;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

/**
 * Adapter.installRenderer puts this in the dispatcher's map for TileEntitySign.
 */
final class SignRenderer extends TileEntitySignRenderer {
    @Override
    public void func_180535_a(final TileEntitySign tile, final double x, final double y, final double z,
                              final float partialTicks, final int destroyStage) {
        // Signs with an image are drawn by the world pass; plain signs, and all signs
        // for a spectator, use the vanilla renderer.
        if (SignDraw.find(tile) == null || Mc.isSpectator()) {
            super.func_180535_a(tile, x, y, z, partialTicks, destroyStage);
        }
    }
}
