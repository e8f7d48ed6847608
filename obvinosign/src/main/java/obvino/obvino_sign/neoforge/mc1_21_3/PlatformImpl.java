/*
 * Implements the core's Platform on top of the client instance taken at construction, forwarding
 * to Mc, Tex, Join and UiScreen. Texture handles it hands out come from Tex.create and are cast
 * back to Tex on update and release. The self-test methods act only while a player exists, except
 * joining, which needs the title or disconnected screen instead.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

final class PlatformImpl implements Platform {
	private final Minecraft mc = Minecraft.getInstance();
	private final String loaderName;

	PlatformImpl(String loaderName) {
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
		// Read on every call, so a language change is seen at once.
		return mc.options.languageCode;
	}

	@Override
	public void execute(Runnable task) {
		mc.execute(task);
	}

	@Override
	public void showMessage(String message) {
		Mc.chat(mc, message);
	}

	@Override
	public boolean isInWorld() {
		return mc.level != null && mc.player != null;
	}

	@Override
	public int maxSignLineLength() {
		// Fixed limit reported to the core.
		return 80;
	}

	@Override
	public Object createTexture(int width, int height, int[] argb) {
		return Tex.create(mc, width, height, argb);
	}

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
		// Closes only its own screen; any other screen stays open.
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
	public void setClipboard(String text) {
		mc.keyboardHandler.setClipboard(text);
	}

	@Override
	public void selfTestLook(float pitch) {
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
		// Simulates a press of the use action's default key, not the player's current binding.
		KeyMapping.click(mc.options.keyUse.getDefaultKey());
	}

	@Override
	public boolean selfTestJoin(String host, int port) {
		// Returns false when no suitable screen is showing or no connect method matches.
		return Join.start(mc, host, port);
	}

	@Override
	public void quit() {
		mc.stop();
	}

}
