/*
 * Draws the ui texture each frame with full-texture UVs. Scaling by the inverse GUI scale (0.5 at
 * scale 2) makes the ui's pixel origin and size map one to one onto window pixels.
 */
package obvino.obvino_sign.neoforge.mc26_1_2;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class UiScreen extends UiScreenBase {
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        if (texture == null) return;
        float inv = unscale();
        graphics.pose().pushMatrix();
        graphics.pose().scale(inv, inv);
        graphics.blit(texture.id, ui.originX(), ui.originY(),
                ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(),
                0f, 1f, 0f, 1f);
        graphics.pose().popMatrix();
    }
}
