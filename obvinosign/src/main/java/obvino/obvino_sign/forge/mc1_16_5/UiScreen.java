/*
 * Draws the UiRoot's texture at full size each frame and skips the frame when prepare yields no
 * texture.
 */
package obvino.obvino_sign.forge.mc1_16_5;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.AbstractGui;

/**
 * UiRoot を GUI Screen の中にホストする。
 *
 * UiRoot が描いたテクスチャを GUI スケールを打ち消して画面に描くだけで、
 * 入力イベントの転送は UiScreenBase が行う。
 */
final class UiScreen extends UiScreenBase {

    @Override
    public void func_230430_a_(
        MatrixStack pose,
        int mouseX, int mouseY, float partialTick
    ) {
        Tex prepared = prepare();
        if (prepared == null) {
            return;
        }
        float unscale = unscale();
        field_230706_i_.func_110434_K()
            .func_110577_a(prepared.id);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        pose.func_227860_a_();
        // Scaling by the inverse GUI scale makes one unit equal one framebuffer pixel, so the
        // texture is blitted at its pixel size; the push and pop keep this scale out of later GUI
        // drawing.
        pose.func_227862_a_(unscale, unscale, 1.0f);
        AbstractGui.func_238463_a_(
            pose, ui.originX(), ui.originY(), 0.0f, 0.0f,
            ui.pixelWidth(), ui.pixelHeight(),
            ui.pixelWidth(), ui.pixelHeight()
        );
        pose.func_227865_b_();
        RenderSystem.disableBlend();
    }
}
