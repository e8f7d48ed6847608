/*
 * Implements the core's platform interface on the running client. It reports the version, loader,
 * game directory and language, runs tasks on the main thread and shows chat messages. It also
 * creates and manages texture handles, opens and closes the UI screen, gives clipboard access and
 * performs self-test actions such as looking, using an item, joining a server and quitting.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** core から呼ばれる操作の Minecraft 側の実装。 */
final class PlatformImpl implements Platform {
	/**
	 * Client instance taken when the object is built and used by every method.
	 */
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
		// Counts as being in a world only when both the level and the player exist.
		return mc.level != null && mc.player != null;
	}

	@Override
	public int maxSignLineLength() {
		// Fixed limit reported to the core for the text on one sign line.
		return 80;
	}

	@Override
	public Object createTexture(int width, int height, int[] argb) {
		return Tex.create(mc, width, height, argb);
	}

	/**
	 * The handle must be one returned by createTexture, since it is cast back.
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
		// Closes only this mod's UI screen and leaves any other open screen alone.
		if (Mc.screen(mc) instanceof UiScreen) Mc.setScreen(mc, null);
	}

	@Override
	public boolean supportsFileDrop() {
		// ファイルのドロップを受け取れる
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
		// Does nothing when no player exists.
		if (mc.player != null) Mc.look(mc, pitch);
	}

	@Override
	public void selfTestUseItem() {
		if (mc.player == null) return;
		// After a sign slot is selected, the use key's default key is clicked, which counts a
		// press for the mapping bound to that key.
		Mc.selectSign(mc);
		// 使用キーを押したことにする
		KeyMapping.click(mc.options.keyUse.getDefaultKey());
	}

	@Override
	public boolean selfTestJoin(String host, int port) {
		return Join.start(mc, host, port);
	}

	@Override
	public void quit() {
		mc.stop();
	}
}
