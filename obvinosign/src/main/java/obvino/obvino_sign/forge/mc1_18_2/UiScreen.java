/*
 * Draws the core UI as one textured quad each frame. prepare lays out the UI and returns its
 * texture, and nothing is drawn when that is null. The texture is bound to slot 0 and blitted at
 * the UI's origin. Its pixel size serves as both region and texture size, so the whole texture is
 * mapped once, inside a pose scaled by unscale.
 */
package obvino.obvino_sign.forge.mc1_18_2;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiComponent;

/** A vanilla GUI screen that uploads and draws the core UI image. */
final class UiScreen extends UiScreenBase {
    @Override
    public void m_6305_(PoseStack poseStack, int mx, int my, float delta) {
        Tex tex = prepare();
        if (tex == null) return;
        float unscale = unscale();
        RenderSystem.m_157456_(0, tex.id);
        RenderSystem.m_69478_();
        // Push and pop keep the scaling from reaching whatever is drawn after this screen.
        poseStack.m_85836_();
        poseStack.m_85841_(unscale, unscale, 1.0f);
        GuiComponent.m_93133_(poseStack, ui.originX(), ui.originY(), 0, 0,
                ui.pixelWidth(), ui.pixelHeight(),
                ui.pixelWidth(), ui.pixelHeight());
        poseStack.m_85849_();
        RenderSystem.m_69461_();
    }
}
