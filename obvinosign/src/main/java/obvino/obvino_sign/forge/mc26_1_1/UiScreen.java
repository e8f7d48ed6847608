/*
 * Full-screen UI that asks the base class for the prepared UI texture on each frame. It blits the
 * texture at the layout origin and pixel size, and draws nothing while no texture exists.
 */
package obvino.obvino_sign.forge.mc26_1_1;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class UiScreen extends UiScreenBase {

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int x, int y, float deltaTicks) {
        Tex t = prepare();
        if (t == null) {
            return;
        }
        // UIはウィンドウのピクセル単位で作られているので、GUIスケールを打ち消してから貼る。
        float u = unscale();
        // The push/pop keeps the unscaling local, so later GUI drawing keeps its normal scale. The
        // 0 to 1 UV range draws the whole texture.
        graphics.pose().pushMatrix();
        graphics.pose().scale(u, u);
        graphics.blit(t.id, ui.originX(), ui.originY(),
                ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(), 0.0f, 1.0f, 0.0f, 1.0f);
        graphics.pose().popMatrix();
    }
}
