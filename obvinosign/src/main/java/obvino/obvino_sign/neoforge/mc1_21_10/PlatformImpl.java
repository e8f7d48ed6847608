/*
 * Implements the core Platform interface for this client by delegating to the Minecraft instance
 * captured at construction and to the Mc helpers. Texture handles are Tex objects made by
 * createTexture, and update and release cast them back, so only handles from createTexture may be
 * passed in. The self-test hooks do nothing without a player.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

final class PlatformImpl implements Platform {

	private final Minecraft mc = Minecraft.getInstance();
	private final String loaderName;

	PlatformImpl(final String loaderName) {
		this.loaderName = loaderName;
	}

	@Override
	public String minecraftVersion() {
		return Mc.version();
	}

	@Override
	public String loaderName() {
		return loaderName;
	}

	@Override
	public File gameDirectory() {
		return mc.gameDirectory;
	}

	@Override
	public String languageCode() {
		return mc.options.languageCode;
	}

	@Override
	public void execute(final Runnable task) {
		mc.execute(task);
	}

	@Override
	public void showMessage(final String text) {
		Mc.chat(mc, text);
	}

	@Override
	public boolean isInWorld() {
		// A world counts as entered only when both the level and the local player exist.
		return mc.level != null && mc.player != null;
	}

	@Override
	public int maxSignLineLength() {
		return 80;
	}

	@Override
	public Object createTexture(final int width, final int height, final int[] pixels) {
		// The returned Tex is the opaque handle the core hands back to updateTexture and
		// releaseTexture.
		return Tex.create(mc, width, height, pixels);
	}

	@Override
	public void updateTexture(final Object handle, final int width, final int height, final int[] pixels) {
		((Tex) handle).update(width, height, pixels);
	}

	@Override
	public void releaseTexture(final Object handle) {
		((Tex) handle).release(mc);
	}

	@Override
	public void openUi() {
		Mc.setScreen(mc, new UiScreen());
	}

	@Override
	public void closeUi() {
		// Leaves any other screen open, so closeUi cannot dismiss a screen this class did not
		// open.
		if (Mc.screen(mc) instanceof UiScreen) {
			Mc.setScreen(mc, null);
		}
	}

	@Override
	public boolean supportsFileDrop() {
		return true;
	}

	@Override
	public String getClipboard() {
		return mc.keyboardHandler.getClipboard();
	}

	@Override
	public void setClipboard(final String text) {
		mc.keyboardHandler.setClipboard(text);
	}

	@Override
	public void selfTestLook(final float pitch) {
		if (mc.player != null) {
			Mc.look(mc, pitch);
		}
	}

	@Override
	public void selfTestUseItem() {
		if (mc.player == null) {
			return;
		}
		Mc.selectSign(mc);
		// Clicks the use action's default key rather than its current binding, after moving the
		// selection to an oak sign.
		KeyMapping.click(mc.options.keyUse.getDefaultKey());
	}

	@Override
	public boolean selfTestJoin(final String host, final int port) {
		return Join.start(mc, host, port);
	}

	@Override
	public void quit() {
		mc.stop();
	}
}
