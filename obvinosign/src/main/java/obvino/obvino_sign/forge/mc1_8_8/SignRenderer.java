/*
 * Runs the normal sign rendering only when SignDraw.find returns null or Mc.isSpectator() is true;
 * otherwise the sign is left to WorldPass to draw.
 */
package obvino.obvino_sign.forge.mc1_8_8;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

/** 画像のある看板は、観戦モードでない限り通常の看板描画を省く。 */
final class SignRenderer extends TileEntitySignRenderer {
    @Override
    public void func_180535_a(TileEntitySign sign, double x, double y, double z, float partialTicks, int destroyStage) {
        if (SignDraw.find(sign) == null || Mc.isSpectator())
            super.func_180535_a(sign, x, y, z, partialTicks, destroyStage);
    }
}
