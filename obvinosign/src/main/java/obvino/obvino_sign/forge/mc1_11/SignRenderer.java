/*
 * Uses the default sign drawing only when SignDraw.find has no image for the sign or the player is
 * a spectator; otherwise it draws nothing here.
 */
package obvino.obvino_sign.forge.mc1_11;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

final class SignRenderer extends TileEntitySignRenderer {

    @Override
    public void func_180535_a(TileEntitySign sign, double x, double y, double z, float partialTicks, int destroyStage) {
        if (SignDraw.find(sign) == null || Mc.isSpectator()) {
            super.func_180535_a(sign, x, y, z, partialTicks, destroyStage);
        }
    }
}
