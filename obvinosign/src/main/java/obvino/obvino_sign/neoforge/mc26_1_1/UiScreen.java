package obvino.obvino_sign.neoforge.mc26_1_1;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The menu screen: draws the UI texture at native window pixels.
 */
final class UiScreen extends UiScreenBase {

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY,
                                   float partialTick) {
        Tex texture = prepare();
        // Nothing is drawn until the UI has a texture.
        if (texture == null) {
            return;
        }
        // Multiplying by 1/guiScale cancels GUI scaling. At GUI scale 3, s is 1/3, so UI pixel
        // coordinates land on window pixels.
        float s = unscale();
        g.pose().pushMatrix();
        g.pose().scale(s, s);
        // Blit the whole texture in unscaled coordinates so it maps 1:1 to
        // window pixels.
        g.blit(texture.id,
                ui.originX(), ui.originY(),
                ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(),
                0f, 1f, 0f, 1f);
        // Restores the pose pushed above, so later GUI drawing is unscaled again.
        g.pose().popMatrix();
    }
}
