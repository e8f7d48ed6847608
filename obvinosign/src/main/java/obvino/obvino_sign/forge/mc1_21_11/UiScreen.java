/*
 * Draws the UI's texture at real window-pixel size by undoing the GUI scale.
 */
package obvino.obvino_sign.forge.mc1_21_11;

import net.minecraft.client.gui.GuiGraphics;

/** UIscreen。描画の本体はMarumaSign.ui — screenはそのテクスチャのblitを担う。 */
final class UiScreen extends UiScreenBase {

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        if (texture == null) return;
        // With GUI scale 2 this is 0.5, so a 400-pixel-wide UI covers 200 GUI units, which is 400
        // window pixels.
        float unscale = unscale();
        graphics.pose().pushMatrix();
        graphics.pose().scale(unscale, unscale);
        // UVs 0 to 1 cover the whole texture.
        graphics.blit(texture.id, ui.originX(), ui.originY(),
                ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(),
                0f, 1f, 0f, 1f);
        graphics.pose().popMatrix();
    }
}
