/*
 * Draws the menu. prepare lays out the shared ui and returns its texture, and nothing is drawn
 * while that texture is null. The texture is blitted at the ui origin at full pixel size under a
 * 1/guiScale scale, so one texel covers one framebuffer pixel. Blending is enabled only around the
 * blit.
 */
package obvino.obvino_sign.forge.mc1_19_2;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiComponent;

/**
 * ui のテクスチャを画面へ貼るだけの薄いラッパー。
 */
final class UiScreen extends UiScreenBase {

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        if (texture == null) {
            return;
        }
        float unscale = unscale();
        RenderSystem.m_157456_(0, texture.id);
        RenderSystem.m_69478_();
        poseStack.m_85836_();
        poseStack.m_85841_(unscale, unscale, 1.0f);
        GuiComponent.m_93133_(poseStack, ui.originX(), ui.originY(), 0.0f, 0.0f,
                ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        poseStack.m_85849_();
        RenderSystem.m_69461_();
    }
}
