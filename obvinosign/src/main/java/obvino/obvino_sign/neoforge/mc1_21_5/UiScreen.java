/*
 * Draws the UI texture each frame at the UI origin, undoing the GUI scale so each texture pixel
 * lands on one framebuffer pixel.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

final class UiScreen extends UiScreenBase {

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        // Nothing is drawn while the UI has no texture.
        if (texture == null)
            return;

        // At GUI scale 2 the factor is 0.5, so a 200-pixel-wide texture covers 200 framebuffer
        // pixels.
        float unscale = unscale();
        graphics.pose().pushPose();
        graphics.pose().scale(unscale, unscale, 1.0F);
        graphics.blit(
                RenderType::guiTextured,
                texture.id,
                ui.originX(),
                ui.originY(),
                0.0F,
                0.0F,
                ui.pixelWidth(),
                ui.pixelHeight(),
                ui.pixelWidth(),
                ui.pixelHeight()
        );
        graphics.pose().popPose();
    }

}
