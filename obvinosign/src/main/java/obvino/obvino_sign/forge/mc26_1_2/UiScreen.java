package obvino.obvino_sign.forge.mc26_1_2;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Draws the shared UI texture.
 */
final class UiScreen extends UiScreenBase {

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        if (texture == null) {
            return;
        }

        // The texture is built in physical pixels; match them exactly.
        float unscale = unscale();
        graphics.pose().pushMatrix();
        // Undoes the GUI scale so coordinates are window pixels. At GUI scale 2 this is 0.5.
        graphics.pose().scale(unscale, unscale);
        // UVs 0 to 1 map the whole texture onto the UI's pixel rectangle.
        graphics.blit(texture.id, ui.originX(), ui.originY(),
                ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(), 0.0F, 1.0F, 0.0F, 1.0F);
        graphics.pose().popMatrix();
    }
}
