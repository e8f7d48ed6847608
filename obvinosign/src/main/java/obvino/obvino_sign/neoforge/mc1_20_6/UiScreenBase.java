/*
 * Full-screen base that connects the game's screen events to the core UI object. Opening and
 * removal of the screen are reported to it. Layout is refreshed with the window's pixel size at
 * init and before every frame, and mouse, key, character and file-drop events are forwarded in
 * window pixel coordinates. Handlers return true, so the game treats each event as consumed.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;

/** 全画面の入出力共通（座標取得とイベント取次）。 */
abstract class UiScreenBase extends Screen {
	/**
	 * UI object taken from the core; this screen only feeds it events and reads its texture.
	 */
	protected final UiRoot ui = MarumaSign.ui();

	protected UiScreenBase() {
		super(Mc.text("MarumaSign"));
		ui.opened();
	}

	@Override
	protected void init() {
		Window win = Mc.window(minecraft);
		ui.layout(win.getWidth(), win.getHeight());
	}

	@Override
	public void removed() {
		ui.closed();
	}

	/**
	 * Returning false keeps the game running while the menu is open.
	 */
	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/** 描画前の準備。画面寸法とマウス位置をコアへ通知して最新テクスチャを返す。 */
	protected final Tex prepare() {
		Window win = Mc.window(minecraft);
		// Layout runs again every frame, so window resizes take effect without reinitializing the
		// screen.
		ui.layout(win.getWidth(), win.getHeight());
		ui.mouseMoved(mouseX(), mouseY());
		// May be null, and subclasses then skip drawing.
		return (Tex) ui.texture();
	}

	/** GUI 座標系で実ピクセル単位に描くための縮小率。 */
	protected final float unscale() {
		return (float) (1.0 / Mc.window(minecraft).getGuiScale());
	}

	private double mouseX() {
		Window win = Mc.window(minecraft);
		// Converts window coordinates to framebuffer pixels: a 1280-wide window with a 2560-wide
		// framebuffer maps xpos 100 to 200. The max(1, …) guard keeps a zero-size window from
		// causing a division by zero.
		return minecraft.mouseHandler.xpos() * win.getWidth() / Math.max(1, win.getScreenWidth());
	}

	private double mouseY() {
		Window win = Mc.window(minecraft);
		return minecraft.mouseHandler.ypos() * win.getHeight() / Math.max(1, win.getScreenHeight());
	}

	// マウス入力は実ピクセル座標に直して UiRoot へ取り次ぐ。

	@Override
	public boolean mouseClicked(double px, double py, int btn) {
		// Only the left button (0) is forwarded, and the GUI-space px and py are ignored in favour
		// of the pixel position.
		if (btn == 0) ui.mousePressed(mouseX(), mouseY());
		return true;
	}

	@Override
	public boolean mouseReleased(double px, double py, int btn) {
		if (btn == 0) ui.mouseReleased(mouseX(), mouseY());
		return true;
	}

	// 3引数版は上書き先が無いため @Override を付けない。

	public boolean mouseScrolled(double px, double py, double delta) {
		ui.mouseScrolled(mouseX(), mouseY(), delta);
		return true;
	}

	@Override
	public boolean mouseScrolled(double px, double py, double dx, double dy) {
		ui.mouseScrolled(mouseX(), mouseY(), dy);
		return true;
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		int code = Key.fromGlfw(key);
		// 対応しないキーは 0 になり、取り次がない
		if (code != 0) ui.keyPressed(code, Key.modifiersFromGlfw(mods));
		// Returning true without calling super also skips the default Escape handling, so closing
		// goes through the core.
		return true;
	}

	@Override
	public boolean charTyped(char ch, int mods) {
		ui.charTyped(ch);
		return true;
	}

	@Override
	public void onFilesDrop(List<Path> items) {
		List<File> files = new ArrayList<>();
		// Paths are turned into File objects because the core takes files.
		for (Path p : items) files.add(p.toFile());
		ui.filesDropped(files);
	}
}
