package obvino.obvino_sign.neoforge.mc26_2;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The "MarumaSign" menu screen (NeoForge path). */
final class UiScreen extends UiScreenBase {
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		Tex texture = prepare();
		if (texture == null) return;

		// The UI texture is laid out in framebuffer pixels; undo the GUI scale to draw it 1:1.
		float unscale = unscale();
		graphics.pose().pushMatrix();
		graphics.pose().scale(unscale, unscale);
		// UV 0..1 covers the whole texture. The rectangle is in framebuffer pixels, and the
		// unscale matrix maps it 1:1; at GUI scale 2, unscale is 0.5.
		graphics.blit(texture.id, ui.originX(), ui.originY(), ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(), 0f, 1f, 0f, 1f);
		graphics.pose().popMatrix();
	}
}
