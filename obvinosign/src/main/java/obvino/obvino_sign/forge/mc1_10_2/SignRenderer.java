package obvino.obvino_sign.forge.mc1_10_2;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

/** Skips vanilla sign rendering where the core draws an image, except for spectators. */
final class SignRenderer extends TileEntitySignRenderer {
    /**
     * Vanilla drawing runs when no image matches, and for spectators even when one does.
     */
    @Override
    public void func_180535_a(TileEntitySign sign, double x, double y, double z, float partialTicks, int destroyStage) {
        if (SignDraw.find(sign) == null || Mc.isSpectator()) {
            super.func_180535_a(sign, x, y, z, partialTicks, destroyStage);
        }
    }
}
