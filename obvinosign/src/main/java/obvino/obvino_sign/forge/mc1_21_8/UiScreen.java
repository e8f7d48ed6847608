/*
 * Draws the UI texture each frame under a pose scaled by the inverse GUI scale, so the layout's
 * origin and size are in window pixels and the whole texture (UV 0 to 1) is stretched over that
 * rectangle.
 */
package obvino.obvino_sign.forge.mc1_21_8;

import net.minecraft.client.gui.GuiGraphics;

/** Forge 1.21.8: blits the UI texture at window pixel scale. */
final class UiScreen extends UiScreenBase {
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        Tex tex = prepare();
        // Nothing is drawn on a frame with no texture yet.
        if (tex == null) return;
        float inv = unscale();
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().scale(inv, inv);
        guiGraphics.blit(tex.id, ui.originX(), ui.originY(),
                ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(), 0, 1, 0, 1);
        guiGraphics.pose().popMatrix();
    }
}
