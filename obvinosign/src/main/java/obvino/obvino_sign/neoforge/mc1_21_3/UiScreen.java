/*
 * Draws the UI texture each frame: prepare lays out the UI and returns its texture, and the blit
 * runs under a scale of one over the GUI scale so UI pixels land on window pixels one to one.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

/** The menu screen: draws the UI bitmap and forwards input. */
final class UiScreen extends UiScreenBase {
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        // Nothing is drawn while the UI has no texture.
        if (texture == null) {
            return;
        }
        float unscale = unscale();
        g.pose().pushPose();
        g.pose().scale(unscale, unscale, 1f);
        g.blit(RenderType::guiTextured, texture.id, ui.originX(), ui.originY(),
                0, 0, ui.pixelWidth(), ui.pixelHeight(),
                ui.pixelWidth(), ui.pixelHeight());
        g.pose().popPose();
    }
}
