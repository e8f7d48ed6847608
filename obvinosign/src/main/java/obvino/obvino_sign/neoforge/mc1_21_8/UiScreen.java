/*
 * Renders the UI texture each frame so that one texture pixel covers one window pixel at any GUI
 * scale.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

import net.minecraft.client.gui.GuiGraphics;

/** Draws the UI texture at window pixel scale. */
final class UiScreen extends UiScreenBase {

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Tex tex = prepare();
        if (tex == null) {
            return;
        }
        // At GUI scale 2 the scale is 0.5, so blit coordinates given in window pixels land on the
        // matching physical pixels.
        float scale = unscale();
        g.pose().pushMatrix();
        g.pose().scale(scale, scale);
        g.blit(tex.id, ui.originX(), ui.originY(),
                ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(),
                0f, 1f, 0f, 1f);
        g.pose().popMatrix();
    }
}
