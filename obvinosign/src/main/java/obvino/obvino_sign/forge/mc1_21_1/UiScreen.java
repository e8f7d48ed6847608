/*
 * Draws the UI texture at one texture pixel per framebuffer pixel. At GUI scale 2 the pose is
 * scaled by 0.5, so a blit 200 units wide covers 200 framebuffer pixels.
 */
package obvino.obvino_sign.forge.mc1_21_1;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/** UI のテクスチャを GUI 倍率を打ち消して等倍で描く画面。 */
final class UiScreen extends UiScreenBase {

    @Override
    public void render(GuiGraphics g, int screenX, int screenY, float partialTick) {
        Tex tex = prepare();
        // Draws nothing this frame when the UI has no texture.
        if (tex == null) return;
        float inv = unscale();
        RenderSystem.enableBlend();
        g.pose().pushPose();
        g.pose().scale(inv, inv, 1f);
        g.blit(tex.id, ui.originX(), ui.originY(), 0, 0, ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
        g.pose().popPose();
        RenderSystem.disableBlend();
    }
}
