/*
 * Draws the menu each frame as one textured quad that covers the UI's pixel area.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

import net.minecraft.client.gui.GuiGraphics;

/** The menu screen. */
final class UiScreen extends UiScreenBase {

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        Tex tex = prepare();
        // Nothing is drawn until the UI has a texture.
        if (tex == null) return;
        float unscale = unscale();
        graphics.pose().pushMatrix();
        // Undoes the GUI scale so that UI coordinates count window pixels.
        graphics.pose().scale(unscale, unscale);
        // blit takes u0, u1, v0, v1 - in that order
        graphics.blit(tex.id, ui.originX(), ui.originY(),
                ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(), 0f, 1f, 0f, 1f);
        graphics.pose().popMatrix();
    }
}
