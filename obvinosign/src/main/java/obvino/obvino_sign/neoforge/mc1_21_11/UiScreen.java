/*
 * Draws the UI texture each frame, scaled so that one texture pixel covers one physical window
 * pixel.
 */
package obvino.obvino_sign.neoforge.mc1_21_11;

import net.minecraft.client.gui.GuiGraphics;

/** 入力 UI（モーダル画面）。UI テクスチャを物理ピクセル単位で描く。 */
final class UiScreen extends UiScreenBase {

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        Tex tex = prepare();
        // With no texture, nothing at all is drawn for this frame.
        if (tex == null) {
            return;
        }
        // At GUI scale 2, s is 0.5, so a UI 400 pixels wide spans 200 GUI units, which is 400
        // physical pixels on screen.
        float s = unscale();
        graphics.pose().pushMatrix();
        graphics.pose().scale(s, s); // GUI 単位 → 物理ピクセル
        graphics.blit(tex.id, ui.originX(), ui.originY(), ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(), 0.0F, 1.0F, 0.0F, 1.0F);
        graphics.pose().popMatrix();
    }
}
