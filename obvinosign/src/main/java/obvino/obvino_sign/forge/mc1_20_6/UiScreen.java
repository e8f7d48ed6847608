/*
 * Draws the UI's current texture each frame in raw window pixels by undoing the GUI scale, after
 * prepare() has re-laid the UI out and updated the cursor.
 */
package obvino.obvino_sign.forge.mc1_20_6;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Draws the UI texture on Minecraft's screen, scaled back to raw window pixels.
 */
final class UiScreen extends UiScreenBase {

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        if (texture == null) return;
        float unscale = unscale();
        RenderSystem.enableBlend();
        graphics.pose().pushPose();
        // With GUI scale 2, unscale is 0.5, so a 400-pixel-wide texture blitted at width 400
        // covers 400 window pixels.
        graphics.pose().scale(unscale, unscale, 1f);
        graphics.blit(texture.id, ui.originX(), ui.originY(), 0f, 0f,
                ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        graphics.pose().popPose();
        RenderSystem.disableBlend();
    }

}
