/*
 * Draws the UI texture at one texture pixel per window pixel by undoing the GUI scale for the
 * blit.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * UI のテクスチャを画面のピクセル等倍で描く。
 */
final class UiScreen extends UiScreenBase {

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        var texture = prepare();
        if (texture == null) {
            return;
        }
        var scale = unscale();
        // Blending is on so the texture's alpha shows, and it is turned off again after the pose
        // is popped.
        RenderSystem.enableBlend();
        graphics.pose().pushPose();
        // With a GUI scale of 2 the factor is 0.5, so a 400-pixel-wide texture spans 200 GUI
        // units, which is 400 window pixels.
        graphics.pose().scale(scale, scale, 1);
        graphics.blit(texture.id, ui.originX(), ui.originY(), 0, 0,
                ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        graphics.pose().popPose();
        RenderSystem.disableBlend();
    }
}
