package obvino.obvino_sign.forge.mc1_12;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

/**
 * Skips the vanilla drawing of signs that carry an image (unless spectating); those are drawn by
 * {@link WorldPass}.
 */
final class SignRenderer extends TileEntitySignRenderer {

    @Override
    public void func_192841_a(
            TileEntitySign tile,
            double x,
            double y,
            double z,
            float partialTicks,
            int destroyStage,
            float alpha) {
        // Image signs are drawn only by WorldPass. Spectators also get the vanilla sign, and
        // WorldPass does not check spectating, so they see both.
        boolean hasArt = SignDraw.find(tile) != null;
        if (!hasArt || Mc.isSpectator()) {
            super.func_192841_a(tile, x, y, z, partialTicks, destroyStage, alpha);
        }
    }
}
