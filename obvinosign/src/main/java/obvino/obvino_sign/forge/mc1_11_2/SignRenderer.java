/*
 * One override filters sign tile-entity drawing. Signs with no SignImage, and any sign while
 * Mc.isSpectator() is true, go to the inherited renderer; the rest are left for WorldPass.
 */
package obvino.obvino_sign.forge.mc1_11_2;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

/**
 * 看板ブロックの描画。SignImage を持つ看板は WorldPass でまとめて描くので、
 * ここでは通常の描画を抑止する (スペクテイター時を除く)。
 */
final class SignRenderer extends TileEntitySignRenderer {

    @Override
    public void func_180535_a(final TileEntitySign sign, final double x, final double y,
                              final double z, final float partialTicks,
                              final int destroyStage) {
        if (SignDraw.find(sign) != null && !Mc.isSpectator()) {
            return;
        }
        super.func_180535_a(sign, x, y, z, partialTicks, destroyStage);
    }
}
