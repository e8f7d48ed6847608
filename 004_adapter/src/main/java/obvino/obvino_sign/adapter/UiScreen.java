package obvino.obvino_sign.adapter;

import com.mojang.blaze3d.platform.GlStateManager;

/** screen drawing the prepared image texture with alpha blending */
final class UiScreen extends UiScreenBase {

    /** draws the dynamic texture scaled by unscale() */
    public void render(int mouseX, int mouseY, float partialTicks) {
        // There is nothing to draw, and no GL state is changed, when this is null.
        final Tex t = prepare(); // null when there is nothing to draw
        if (t == null)
            return;
        final float scale = unscale();
        minecraft.method_1531().method_4618(t.id);
        GlStateManager.enableBlend();
        GlStateManager.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.color4f(1, 1, 1, 1);
        GlStateManager.pushMatrix();
        // Only x and y are scaled, and the push/pop keeps the scale local.
        GlStateManager.scalef(scale, scale, 1);
        // The whole texture is drawn at one texel per unscaled unit.
        blit(ui.originX(), ui.originY(), 0, 0, ui.pixelWidth(),
            ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        GlStateManager.popMatrix();
        // Blending is left disabled afterwards, whatever it was before.
        GlStateManager.disableBlend();
    }
}
