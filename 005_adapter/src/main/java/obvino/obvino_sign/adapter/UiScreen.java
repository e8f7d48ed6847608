/*
 * Draws the texture from UiScreenBase.prepare() as one blit at the ui origin, scaled by unscale(),
 * and draws nothing when prepare() returns null.
 */
package obvino.obvino_sign.adapter;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_332;
import net.minecraft.class_4587;

final class UiScreen extends UiScreenBase {
    @Override
    public void method_25394(class_4587 poseStack, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        if (texture == null) return;
        float unscale = unscale();
        RenderSystem.setShaderTexture(0, texture.id);
        RenderSystem.enableBlend();
        // The push and pop keep the scale, which touches only x and y, from reaching later draws.
        poseStack.method_22903();
        poseStack.method_22905(unscale, unscale, 1f);
        class_332.method_25290(poseStack, ui.originX(), ui.originY(), 0f, 0f, ui.pixelWidth(),
                ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        poseStack.method_22909();
        RenderSystem.disableBlend();
    }
}
