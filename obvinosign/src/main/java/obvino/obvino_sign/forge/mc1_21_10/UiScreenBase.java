/*
 * Hosts the shared UiRoot as a screen and forwards window size, mouse, key, text and file-drop
 * input to it, converting mouse positions to framebuffer pixels. The UI is told when the screen is
 * constructed and when it is removed. Layout runs in init and again in every prepare call, so a
 * resized window is picked up before each draw. The input handlers return true, and the screen
 * does not pause the game.
 */
package obvino.obvino_sign.forge.mc1_21_10;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** MarumaSign の UI を載せるスクリーン。入力はすべて UiRoot へ渡す */
abstract class UiScreenBase extends Screen {
	protected final UiRoot ui = MarumaSign.ui();

	protected UiScreenBase() {
		super(Mc.text("MarumaSign"));
		ui.opened();
	}

	@Override
	protected void init() {
		Window window = minecraft.getWindow();
		ui.layout(window.getWidth(), window.getHeight());
	}

	@Override
	public void removed() {
		ui.closed();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/** ウィンドウ寸法とマウス位置を UI に反映し、描画するテクスチャを返す */
	protected final Tex prepare() {
		Window window = minecraft.getWindow();
		ui.layout(window.getWidth(), window.getHeight());
		ui.mouseMoved(mouseX(), mouseY());
		return (Tex) ui.texture();
	}

	/** GUI スケールの逆数 */
	protected final float unscale() {
		return 1f / minecraft.getWindow().getGuiScale();
	}

	/** マウス位置をフレームバッファのピクセル座標へ換算する */
	private double mouseX() {
		Window window = minecraft.getWindow();
		// GLFW reports the cursor in window coordinates; scaling by framebuffer width over window
		// width gives pixels, e.g. x 500 in a 1000-wide window with a 2000-wide framebuffer
		// becomes 1000. Math.max guards against a zero window width.
		return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
	}

	private double mouseY() {
		Window window = minecraft.getWindow();
		return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent e, boolean isDoubleClick) {
		// Only the left button (0) reaches the UI, but other buttons are still reported as
		// handled.
		if (e.button() == 0)
			ui.mousePressed(mouseX(), mouseY());
		return true;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent e) {
		if (e.button() == 0)
			ui.mouseReleased(mouseX(), mouseY());
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		ui.mouseScrolled(mouseX(), mouseY(), scrollY);
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent e) {
		int key = Key.fromGlfw(e.key());
		// Keys that Key.fromGlfw maps to 0 are dropped without reaching the UI.
		if (key != 0)
			ui.keyPressed(key, Key.modifiersFromGlfw(e.modifiers()));
		return true;
	}

	@Override
	public boolean charTyped(CharacterEvent e) {
		// CharacterEvent は char ではなく String codepoint を持つ (補助面対応)
		String code = e.codepointAsString();
		for (int i = 0; i < code.length(); i++)
			ui.charTyped(code.charAt(i));
		return true;
	}

	@Override
	public void onFilesDrop(List<Path> files) {
		List<File> paths = new ArrayList<>();
		for (var p : files) paths.add(p.toFile());
		ui.filesDropped(paths);
	}
}
