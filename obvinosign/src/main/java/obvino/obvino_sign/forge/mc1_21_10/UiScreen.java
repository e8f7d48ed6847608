/*
 * Draws the UI texture each frame at framebuffer-pixel size: the pose is scaled by the inverse GUI
 * scale, the whole texture (UV 0 to 1) is blitted at the UI origin with the UI's pixel size, and
 * the matrix is popped again.
 */
package obvino.obvino_sign.forge.mc1_21_10;

import net.minecraft.client.gui.GuiGraphics;

// UI の画像はピクセル単位なので、GUI スケールを打ち消してから描く
final class UiScreen extends UiScreenBase {
	@Override
	public void render(GuiGraphics graphics, int ignoredMouseX, int ignoredMouseY, float ignoredPartialTick) {
		Tex texture = prepare();
		if (texture == null)
			return;
		float unscale = unscale();
		graphics.pose().pushMatrix();
		graphics.pose().scale(unscale, unscale);
		graphics.blit(texture.id, ui.originX(), ui.originY(),
			ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(),
			0, 1, 0, 1);
		graphics.pose().popMatrix();
	}
}
