/*
 * Draws the editor root's texture each frame: prepare syncs layout and hover, and the blit runs
 * under a scale of one over the GUI scale, so the root's window-pixel origin and size land on real
 * pixels.
 */
package obvino.obvino_sign.forge.mc26_2;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Draws the editor root's texture on top of {@link UiScreenBase}. */
final class UiScreen extends UiScreenBase {
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        Tex texture = prepare();
        if (texture == null) {
            return;
        }
        float unscale = unscale();
        graphics.pose().pushMatrix();
        graphics.pose().scale(unscale, unscale);
        graphics.blit(texture.id, ui.originX(), ui.originY(), ui.originX() + ui.pixelWidth(),
                ui.originY() + ui.pixelHeight(), 0.0F, 1.0F, 0.0F, 1.0F);
        graphics.pose().popMatrix();
    }
}
