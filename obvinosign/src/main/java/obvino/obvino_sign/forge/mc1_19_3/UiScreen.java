/*
 * Draws the UI's texture as one quad each frame, with the pose scaled by the inverse of the
 * window's GUI scale so the UI's pixel sizes map one-to-one to window pixels. Nothing is drawn
 * while prepare returns no texture.
 */
package obvino.obvino_sign.forge.mc1_19_3;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiComponent;

final class UiScreen extends UiScreenBase {
    @Override
    public void m_86412_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        Tex texture = prepare();
        if (texture == null) {
            return;
        }
        float scale = unscale();
        RenderSystem.m_157456_(0, texture.id);
        RenderSystem.m_69478_();
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, 1f);
        GuiComponent.m_93133_(poseStack, ui.originX(), ui.originY(), 0f, 0f,
                ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        poseStack.m_85849_();
        RenderSystem.m_69461_();
    }
}
