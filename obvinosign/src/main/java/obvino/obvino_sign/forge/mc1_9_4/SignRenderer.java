/*
 * Sign tile renderer that skips the inherited drawing for signs that have an image, unless the
 * player is a spectator.
 */
package obvino.obvino_sign.forge.mc1_9_4;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

/** 看板用の描画フック。画像に差し替えるときだけ vanilla の文字描画を止める。 */
final class SignRenderer extends TileEntitySignRenderer {
    @Override
    public void func_180535_a(TileEntitySign sign, double x, double y, double z, float partialTicks,
            int destroyStage) {
        // Spectators still see the vanilla sign.
        if (SignDraw.find(sign) == null || Mc.isSpectator()) {
            super.func_180535_a(sign, x, y, z, partialTicks, destroyStage);
        }
    }
}
