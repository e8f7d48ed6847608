/*
 * Draws the UI's current texture as a single blended quad, scaled so that one texture pixel covers
 * one framebuffer pixel.
 */
package obvino.obvino_sign.forge.mc1_14_4;

import com.mojang.blaze3d.platform.GlStateManager;

/**
 * UIを表示するScreen (1.14.4 Forge)。
 */
final class UiScreen extends UiScreenBase {
    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        // prepare returns null when the UI has no texture, and then nothing is drawn for the
        // frame.
        if (texture == null) return;
        float unscale = unscale();
        minecraft.func_110434_K().func_110577_a(texture.id);
        GlStateManager.enableBlend();
        GlStateManager.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.color4f(1, 1, 1, 1);
        GlStateManager.pushMatrix();
        // unscale is the reciprocal of the window's scale value; at 2 it is 0.5, so a
        // 400-pixel-wide texture spans 200 GUI units, which is 400 pixels.
        GlStateManager.scalef(unscale, unscale, 1);
        // Source UV starts at 0 and the texture size equals the drawn size, so the whole image is
        // mapped 1:1.
        blit(ui.originX(), ui.originY(), 0.0F, 0.0F, ui.pixelWidth(), ui.pixelHeight(),
                ui.pixelWidth(), ui.pixelHeight());
        GlStateManager.popMatrix();
        GlStateManager.disableBlend();
    }
}
