/*
 * Draws the core UI's current texture once per frame, scaled so that one texture pixel maps to one
 * window pixel.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/** メニューを開いた状態の全画面。UI のテクスチャを描画する。 */
final class UiScreen extends UiScreenBase {
	@Override
	public void render(GuiGraphics g, int mx, int my, float pt) {
		Tex tex = prepare();
		if (tex == null) return;
		// With a GUI scale of 2 the factor is 0.5, so a 400-pixel-wide texture spans 200 GUI
		// units, which is 400 window pixels.
		float s = unscale();
		// Blending is switched on only around the blit, so translucent UI pixels mix with the game
		// view and the state is restored afterwards.
		RenderSystem.enableBlend();
		g.pose().pushPose();
		g.pose().scale(s, s, 1f);
		g.blit(tex.id, ui.originX(), ui.originY(), 0f, 0f, ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
		g.pose().popPose();
		RenderSystem.disableBlend();
	}
}
