/*
 * Draws the editor texture, which is laid out in window pixels, scaled by 1 / guiScale so that it
 * lands on GUI coordinates; nothing is drawn while prepare returns no texture.
 */
package obvino.obvino_sign.forge.mc1_21_5;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

/**
 * The editor screen: draws the editor texture scaled back from window pixels
 * (see {@link UiScreenBase#unscale()}).
 */
final class UiScreen extends UiScreenBase {

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Tex texture = prepare();
        if (texture == null)
            return;
        float scale = unscale();
        graphics.pose().pushPose();
        // With GUI scale 2, a texture 400 pixels wide covers 200 GUI units, one texel per window
        // pixel.
        graphics.pose().scale(scale, scale, 1f);
        graphics.blit(RenderType::guiTextured, texture.id,
                ui.originX(), ui.originY(), 0f, 0f, ui.pixelWidth(), ui.pixelHeight(),
                ui.pixelWidth(), ui.pixelHeight());
        graphics.pose().popPose();
    }
}
