/*
 * Draws the UI texture at window-pixel size. prepare lays out the UI and gets the texture, and
 * drawing is skipped when it is null. The pose is scaled by 1/guiScale so coordinates given in
 * framebuffer pixels land on real pixels, and UVs 0 to 1 cover the whole texture.
 */
package obvino.obvino_sign.neoforge.mc26_1;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class UiScreen extends UiScreenBase {
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        var texture = prepare();
        if (texture == null) return;

        var ui_scale = unscale();
        graphics.pose().pushMatrix();
        graphics.pose().scale(ui_scale, ui_scale);

        graphics.blit(
                texture.id,
                ui.originX(),
                ui.originY(),
                ui.originX() + ui.pixelWidth(),
                ui.originY() + ui.pixelHeight(),
                0,
                1,
                0,
                1);

        graphics.pose().popMatrix();
    }
}
