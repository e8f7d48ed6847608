package obvino.obvino_sign.neoforge.mc26_3;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Draws the shared UI as one screen-aligned texture through the GUI path
 * ({@code GuiGraphicsExtractor}).
 */
final class UiScreen extends UiScreenBase {
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        Tex texture = prepare();
        if (texture == null) {
            return;
        }
        // The UI is laid out in window pixels, so the pose is scaled back by 1 / gui scale. At gui
        // scale 2, it is scaled by 0.5.
        float inv = unscale();
        g.pose().pushMatrix();
        g.pose().scale(inv, inv);
        // UVs 0 to 1 cover the whole texture.
        g.blit(texture.id, ui.originX(), ui.originY(),
                ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(),
                0f, 1f, 0f, 1f);
        g.pose().popMatrix();
    }
}
