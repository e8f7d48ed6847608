/*
 * Draws the menu as a single textured quad. prepare from UiScreenBase lays out the UI and returns
 * its texture, or null, in which case nothing is drawn. The quad is then blitted at the UI origin,
 * with the pose stack scaled so that coordinates are given in window pixels.
 */
package obvino.obvino_sign.forge.mc1_19_4;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiComponent;

/**
 * メニュー画面。共通ロジック（{@link UiScreenBase}）のうえで、
 * 1.19.4 固有の描画だけを持つ。
 */
final class UiScreen extends UiScreenBase {

    @Override
    public void m_86412_(final PoseStack poseStack, final int mouseX, final int mouseY,
            final float partialTick) {
        final Tex tex = prepare();
        if (tex == null) {
            return;
        }
        // unscale returns the inverse of the window's scale factor, so a factor of 2 gives s =
        // 0.5. The push and pop around the scale keep it from affecting later drawing.
        final float s = unscale();
        RenderSystem.m_157456_(0, tex.id);
        RenderSystem.m_69478_();
        poseStack.m_85836_();
        poseStack.m_85841_(s, s, 1.0f);
        GuiComponent.m_93133_(poseStack, ui.originX(), ui.originY(), 0.0f, 0.0f,
                ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        poseStack.m_85849_();
        RenderSystem.m_69461_();
    }
}
