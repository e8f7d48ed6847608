/*
 * Suppresses vanilla sign drawing for signs that SignDraw.find gives an image, since WorldPass
 * draws those; spectators and signs without an image still get the vanilla text.
 */
package obvino.obvino_sign.forge.mc1_12_2;

import net.minecraft.client.renderer.tileentity.TileEntitySignRenderer;
import net.minecraft.tileentity.TileEntitySign;

/**
 * 絵のある看板ではバニラの文字描画を止めます<br>
 * スペクテイターでは元の文字を描画します
 *
 */
final class SignRenderer extends TileEntitySignRenderer {
    @Override
    public void func_192841_a(TileEntitySign sign,double x,double y,double z,float partialTicks,int destroyStage,float alpha){
        if (SignDraw.find(sign) == null || Mc.isSpectator()) {
            super.func_192841_a(sign,x,y,z,partialTicks,destroyStage,alpha);
        }
    }
}
