/*
 * Draws the shared UI texture over the screen each frame, scaled so that one texture pixel maps to
 * one framebuffer pixel; nothing is drawn while prepare returns null.
 */
package obvino.obvino_sign.forge.mc1_17_1;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiComponent;

final class UiScreen extends UiScreenBase {

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        if (texture == null) return;

        float unscale = unscale();
        RenderSystem.m_157456_(0, texture.id);
        RenderSystem.m_69478_();

        poseStack.m_85836_();
        // Example: at a GUI scale of 2, unscale is 0.5, so a 400-pixel-wide texture spans 200 GUI
        // units, which is 400 framebuffer pixels.
        poseStack.m_85841_(unscale, unscale, 1F);
        GuiComponent.m_93133_(poseStack, ui.originX(), ui.originY(),
                0, 0, ui.pixelWidth(), ui.pixelHeight(),
                ui.pixelWidth(), ui.pixelHeight());
        poseStack.m_85849_();
        RenderSystem.m_69461_();
    }
}
