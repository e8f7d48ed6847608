/*
 * Implements the core Platform for this Minecraft version, mostly by delegating to Mc and to the
 * client instance captured at construction. Texture handles passed back to the core are Tex
 * objects, so update and release cast them back. The UI opens as a UiScreen. The look and use-item
 * self-test actions do nothing without a player.
 */
package obvino.obvino_sign.forge.mc1_21_11;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** {@link Platform} の Minecraft 側の受け手。{@link Mc} の薄いラッパーなので
 *  API 差分は Mc に閉じる。
 */
final class PlatformImpl implements Platform {
	private final Minecraft mc = Minecraft.getInstance();
	private final String loaderName;

	PlatformImpl(String loaderName) {
		this.loaderName = loaderName;
	}

	@Override public String minecraftVersion() { return Mc.version(); }
	@Override public String loaderName() { return loaderName; }
	@Override public File gameDirectory() { return mc.gameDirectory; }
	@Override public String languageCode() { return mc.options.languageCode; }
	@Override public void execute(Runnable task) { mc.execute(task); }
	@Override public void showMessage(String message) { Mc.chat(mc, message); }

	@Override public boolean isInWorld() { return mc.level != null && mc.player != null; }

	// 看板の 1 行字数上限
	@Override public int maxSignLineLength() { return 80; }

	@Override public Object createTexture(int getWidth, int getHeight, int[] argb) {
		return Tex.create(mc, getWidth, getHeight, argb);
	}

	@Override public void updateTexture(Object handle, int getWidth, int getHeight, int[] argb) {
		((Tex) handle).update(getWidth, getHeight, argb);
	}

	@Override public void releaseTexture(Object handle) {
		((Tex) handle).release(mc);
	}

	@Override public void openUi() { Mc.setScreen(mc, new UiScreen()); }

	@Override public void closeUi() {
		// 自前スクリーン以外は触らない
		if (Mc.screen(mc) instanceof UiScreen) Mc.setScreen(mc, null);
	}

	@Override public boolean supportsFileDrop() { return true; }

	@Override public String getClipboard() { return mc.keyboardHandler.getClipboard(); }
	@Override public void setClipboard(String text) { mc.keyboardHandler.setClipboard(text); }

	@Override public void selfTestLook(float pitch) { if (mc.player != null) Mc.look(mc, pitch); }

	@Override public void selfTestUseItem() {
		if (mc.player == null) return;
		Mc.selectSign(mc);
		// Selects an oak sign in the hotbar, then clicks the use action's default key rather than
		// the player's current binding.
		KeyMapping.click(mc.options.keyUse.getDefaultKey());
	}

	@Override public boolean selfTestJoin(String host, int port) {
		return Join.start(mc, host, port);
	}

	@Override public void quit() { mc.stop(); }
}
