/*
 * Draws the texture that prepare() returns as one blended image at the ui origin, scaled by
 * unscale() in both screen axes and restored afterwards. Nothing is drawn when prepare() returns
 * null.
 */
package obvino.obvino_sign.adapter;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_332;

final class UiScreen extends UiScreenBase {

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        if (texture == null) return;
        float unscale = unscale();
        RenderSystem.enableBlend();
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22905(unscale, unscale, 1);
        graphics.method_25290(texture.id, ui.originX(), ui.originY(),
                0, 0, ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        graphics.method_51448().method_22909();
        RenderSystem.disableBlend();
    }
}
