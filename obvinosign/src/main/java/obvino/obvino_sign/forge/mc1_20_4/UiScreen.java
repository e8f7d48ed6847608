/*
 * Draws the core UI's one texture each frame at its origin and full pixel size, scaled by the
 * reciprocal of the GUI scale, with blending on only for the draw.
 */
package obvino.obvino_sign.forge.mc1_20_4;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/** The managed sign menu drawn as one image. */
final class UiScreen extends UiScreenBase {
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Tex texture = prepare();
        // When prepare() yields no texture, nothing is drawn this frame.
        if (texture == null) {
            return;
        }
        // At GUI scale 2, u is 0.5, so a 400-pixel-wide image covers 200 GUI units, which are 400
        // window pixels.
        float u = unscale();
        RenderSystem.enableBlend();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(u, u, 1.0f);
        graphics.m_280163_(texture.id, ui.originX(), ui.originY(), 0.0f, 0.0f, ui.pixelWidth(), ui.pixelHeight(),
                ui.pixelWidth(), ui.pixelHeight());
        graphics.m_280168_().m_85849_();
        RenderSystem.disableBlend();
    }
}
