package obvino.obvino_sign.forge.mc1_8;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

/**
 * Sign tile entity renderer. Signs that carry a MarumaSign image are skipped here (they are drawn by
 * WorldPass); all other signs, and every sign while the player is a spectator, render as vanilla.
 */
final class SignRenderer extends TileEntitySignRenderer {

    @Override
    public void func_180541_a(TileEntitySign sign, double x, double y, double z, float partialTicks, int breakStage) {
        // Vanilla text is drawn only for signs without an image, or for spectators, so image signs
        // are not drawn twice.
        if (SignDraw.find(sign) == null || Mc.isSpectator()) {
            super.func_180541_a(sign, x, y, z, partialTicks, breakStage);
        }
    }
}
