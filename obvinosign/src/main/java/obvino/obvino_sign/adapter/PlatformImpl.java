/*
 * Implements the core's Platform interface by forwarding to the running client through Mc, Tex,
 * UiScreen and Join. The Minecraft instance is captured when the object is built, so it must be
 * constructed once the client exists, as Adapter does from its first tick.
 */
package obvino.obvino_sign.adapter;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

final class PlatformImpl implements Platform {
	/**
	 * Captured once at construction and used by every method.
	 */
	private final Minecraft mc = Minecraft.getInstance();
	private final String loader;

	PlatformImpl(String loader) {
		this.loader = loader;
	}

	@Override
	public String minecraftVersion() {
		return Mc.version();
	}

	@Override
	public String loaderName() {
		return loader;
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
	public void execute(Runnable task) {
		mc.execute(task);
	}

	@Override
	public void showMessage(String text) {
		Mc.chat(mc, text);
	}

	@Override
	public boolean isInWorld() {
		// Counts as in a world only when both a level and a player exist.
		return mc.level != null && mc.player != null;
	}

	@Override
	public int maxSignLineLength() {
		return 80;
	}

	@Override
	public Object createTexture(int width, int height, int[] argb) {
		return Tex.create(mc, width, height, argb);
	}

	/**
	 * Handles are cast back to Tex, so they must come from createTexture.
	 */
	@Override
	public void updateTexture(Object handle, int width, int height, int[] argb) {
		((Tex) handle).update(width, height, argb);
	}

	@Override
	public void releaseTexture(Object handle) {
		((Tex) handle).release(mc);
	}

	@Override
	public void openUi() {
		Mc.setScreen(mc, new UiScreen());
	}

	@Override
	public void closeUi() {
		// Closes only this mod's screen and leaves any other open screen alone.
		if (Mc.screen(mc) instanceof UiScreen) Mc.setScreen(mc, null);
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
	public void setClipboard(String text) {
		mc.keyboardHandler.setClipboard(text);
	}

	@Override
	public void selfTestLook(float pitchDeg) {
		if (mc.player != null) Mc.look(mc, pitchDeg);
	}

	@Override
	public void selfTestUseItem() {
		if (mc.player == null) return;
		Mc.selectSign(mc);
		// Presses the use key's default key, not any key the user rebound it to.
		KeyMapping.click(mc.options.keyUse.getDefaultKey());
	}

	@Override
	public boolean selfTestJoin(String host, int port) {
		// Join.start always returns false.
		return Join.start(mc, host, port);
	}

	@Override
	public void quit() {
		mc.stop();
	}

}
