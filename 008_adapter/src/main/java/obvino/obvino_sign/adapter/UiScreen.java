/*
 * Each frame, draws the texture from prepare() as one quad, scaled by unscale(), spanning the
 * canvas origin and pixel size with full 0–1 texture coordinates; draws nothing while prepare
 * returns null.
 */
package obvino.obvino_sign.adapter;

import net.minecraft.class_332;

/** A screen drawing the UI canvas as one GUI image while open. */
final class UiScreen extends UiScreenBase
{
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks)
    {
        Tex texture = prepare();
        if (texture == null)
        {
            return;
        }
        float unscale = unscale();
        graphics.method_51448().pushMatrix();
        graphics.method_51448().scale(unscale, unscale);
        graphics.method_70845(texture.id, ui.originX(), ui.originY(), ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(), 0, 1, 0, 1);
        graphics.method_51448().popMatrix();
    }
}
