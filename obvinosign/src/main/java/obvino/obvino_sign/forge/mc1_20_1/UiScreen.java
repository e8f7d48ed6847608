/*
 * Draws the core's UI texture each frame, scaled from the core's pixel units back to GUI
 * coordinates; nothing is drawn until the core has a texture.
 */
package obvino.obvino_sign.forge.mc1_20_1;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The UI screen: draws the core's UI texture over the whole window.
 */
final class UiScreen extends UiScreenBase {

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Tex tex = prepare();
        if (tex == null) return;

        float s = unscale();
        RenderSystem.enableBlend();

        graphics.m_280168_().m_85836_();
        // Scaling by the inverse GUI scale makes one core pixel one window pixel: at GUI scale 2,
        // s is 0.5.
        graphics.m_280168_().m_85841_(s, s, 1f);

        graphics.m_280163_(tex.id,
                ui.originX(), ui.originY(),
                0f, 0f,
                ui.pixelWidth(), ui.pixelHeight(),
                ui.pixelWidth(), ui.pixelHeight());

        // Pops the pose pushed above so the scale does not carry into later GUI drawing.
        graphics.m_280168_().m_85849_();
        RenderSystem.disableBlend();
    }
}
