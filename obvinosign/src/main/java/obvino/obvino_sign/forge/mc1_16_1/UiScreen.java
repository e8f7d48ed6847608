/*
 * Each frame it binds the UI texture returned by prepare and blends the whole image at the UI
 * origin under the inverse GUI scale, so texture pixels land on window pixels; a null texture
 * skips the frame.
 */
package obvino.obvino_sign.forge.mc1_16_1;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.AbstractGui;

/** The UI screen. */
final class UiScreen extends UiScreenBase {
    @Override
    public void func_230430_a_(MatrixStack poseStack, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        if (texture == null) return;
        float unscale = unscale();

        field_230706_i_.func_110434_K().func_110577_a(texture.id);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        poseStack.func_227860_a_();
        poseStack.func_227862_a_(unscale, unscale, 1);
        AbstractGui.func_238463_a_(poseStack, ui.originX(), ui.originY(), 0, 0,
                ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        poseStack.func_227865_b_();
        RenderSystem.disableBlend();
    }
}
