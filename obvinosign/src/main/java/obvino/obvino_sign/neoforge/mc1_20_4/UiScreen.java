/*
 * Menu screen that draws the shared UI texture at one texture pixel per framebuffer pixel.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * メニュー用 Screen。UI テクスチャを GUI スケールを打ち消して等倍で描く。
 */
final class UiScreen extends UiScreenBase {
    @Override
    @SuppressWarnings("resource")
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Tex texture = prepare();
        // With no texture yet, nothing is drawn this frame.
        if (texture == null) {
            return;
        }

        float invert = unscale();
        RenderSystem.enableBlend();

        // orthographic の単位は GUI スケール後の整数ピクセル。このサイズを一致させる。
        var pose = graphics.pose();
        pose.pushPose();
        // Scaling by the inverse GUI scale cancels it. At scale 2, a 400-pixel-wide texture spans
        // 200 GUI units, which is 400 framebuffer pixels.
        pose.scale(invert, invert, 1);
        graphics.blit(texture.id, ui.originX(), ui.originY(),
            0, 0, ui.pixelWidth(), ui.pixelHeight(),
            ui.pixelWidth(), ui.pixelHeight());
        pose.popPose();

        RenderSystem.disableBlend();
    }
}
