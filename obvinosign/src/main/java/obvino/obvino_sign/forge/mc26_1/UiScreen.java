/*
 * Each frame the UI is re-laid out and its texture fetched. The pose is scaled by one over the GUI
 * scale, so the UI's framebuffer-pixel origin and size map one to one onto screen pixels.
 */
package obvino.obvino_sign.forge.mc26_1;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Draws the MarumaSign UI texture. */
final class UiScreen extends UiScreenBase {

    public void extractRenderState(GuiGraphicsExtractor graphics,
            int mx, int my, float partial) {
        Tex tex = prepare();
        if (tex == null) return;
        float unscale = unscale();
        graphics.pose().pushMatrix();
        graphics.pose().scale(unscale, unscale);
        // The UV range 0 to 1 on both axes draws the whole texture.
        graphics.blit(tex.id, ui.originX(), ui.originY(),
                ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(),
                0f, 1f, 0f, 1f);
        graphics.pose().popMatrix();
    }
}
