/*
 * Draws the UI texture each frame, leaving layout and input to UiScreenBase; nothing is drawn
 * while the UI has no texture.
 */
package obvino.obvino_sign.forge.mc1_21_3;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

/** ブラウザ描画用の画面。レイアウトとイベント処理は基底クラスが受け持つ。 */
final class UiScreen extends UiScreenBase {

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        Tex tex = prepare();
        if (tex == null) {
            return;
        }
        // Scaling by 1 / GUI scale lets the blit use window pixels, one texel per pixel; at GUI
        // scale 2, s is 0.5.
        float s = unscale();
        g.pose().pushPose();
        g.pose().scale(s, s, 1F);
        g.blit(RenderType::guiTextured, tex.id,
                ui.originX(), ui.originY(), 0F, 0F,
                ui.pixelWidth(), ui.pixelHeight(),
                ui.pixelWidth(), ui.pixelHeight());
        g.pose().popPose();
    }
}
