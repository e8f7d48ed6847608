/*
 * Each frame, prepare lays out the UI and returns its texture. The pose is scaled by the inverse
 * GUI scale so that coordinates in window pixels map one to one onto the screen. The pose is
 * popped afterwards so later GUI drawing is not affected.
 */
package obvino.obvino_sign.forge.mc26_3;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Draws the UI texture at window pixel scale. */
final class UiScreen extends UiScreenBase {
  @Override
  public void extractRenderState(final GuiGraphicsExtractor graphics,
                                 final int mouseX,
                                 final int mouseY,
                                 final float partialTicks) {
    final Tex texture = this.prepare();
    // Nothing is drawn while the UI has no texture.
    if (texture == null) {
      return;
    }
    final float unscale = this.unscale();
    graphics.pose().pushMatrix();
    graphics.pose().scale(unscale,unscale);
    // UVs from 0 to 1 stretch the whole texture over the rectangle from the origin to the pixel
    // size.
    graphics.blit(texture.id,this.ui.originX(),this.ui.originY(),
        this.ui.originX() + this.ui.pixelWidth(),this.ui.originY() + this.ui.pixelHeight(),
        0.0F,1.0F,0.0F,1.0F);
    graphics.pose().popMatrix();
  }
}
