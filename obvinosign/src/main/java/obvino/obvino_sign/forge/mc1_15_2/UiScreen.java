/*
 * Draws the menu texture from the shared UI at its full pixel size, and draws nothing in a frame
 * where no texture is ready.
 */
package obvino.obvino_sign.forge.mc1_15_2;

import com.mojang.blaze3d.systems.RenderSystem;

/** 看板編集メニュー */
final class UiScreen extends UiScreenBase {
    public void render(int mouseX, int mouseY, float partialTicks) {
        Tex texture = prepare();
        if (texture == null) return;
        float unscale = unscale();
        minecraft.func_110434_K().func_110577_a(texture.id);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.pushMatrix();
        // Scaling by the inverse GUI scale puts each texture pixel on one window pixel; at GUI
        // scale 2 the factor is 0.5.
        RenderSystem.scalef(unscale, unscale, 1f);
        blit(ui.originX(), ui.originY(), 0f, 0f,
                ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        RenderSystem.popMatrix();
        RenderSystem.disableBlend();
    }
}
