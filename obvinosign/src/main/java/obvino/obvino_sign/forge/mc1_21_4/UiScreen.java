/*
 * Draws the UI texture at the window's real pixel size, using the layout and mouse updates done by
 * prepare() in the base class.
 */
package obvino.obvino_sign.forge.mc1_21_4;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

/**
 * UI の画像をウィンドウの等倍ピクセルで描く Screen（1.21.4 版）。
 */
final class UiScreen extends UiScreenBase {

    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTicks) {
        final Tex texture = prepare();
        if (texture == null) {
            return;
        }
        final float unscale = unscale();
        graphics.pose().pushPose();
        // Scaling by the inverse GUI scale (0.5 at GUI scale 2) makes the blit coordinates, which
        // are the UI origin and size, count in window pixels.
        graphics.pose().scale(unscale, unscale, 1.0F);
        graphics.blit(RenderType::guiTextured, texture.id, ui.originX(), ui.originY(),
                0.0F, 0.0F, ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        graphics.pose().popPose();
    }
}
