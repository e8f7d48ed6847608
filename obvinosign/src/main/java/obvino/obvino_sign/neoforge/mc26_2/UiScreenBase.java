/*
 * Menu screen that hands sizing, cursor and input to the shared UiRoot from MarumaSign.ui(). The
 * constructor calls ui.opened() and removed() calls ui.closed(). Both init() and prepare() lay the
 * root out at the window's framebuffer size. prepare() also pushes the cursor position and returns
 * the root's texture as a Tex. Mouse positions are converted from window coordinates to
 * framebuffer pixels, so the UI works in a single coordinate space.
 */
package obvino.obvino_sign.neoforge.mc26_2;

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

/** Client-only menu screen base that forwards input to the shared UI root. */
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
		// Returning false keeps the game running while the menu is open.
		return false;
	}

	/**
	 * Syncs the layout to the current framebuffer size and the cursor to framebuffer
	 * pixels. Returns the UI texture (`null` if unready).
	 */
	protected final Tex prepare() {
		Window window = minecraft.getWindow();
		ui.layout(window.getWidth(), window.getHeight());
		ui.mouseMoved(mouseX(), mouseY());
		return (Tex) ui.texture();
	}

	/** GUI-scale-space units per framebuffer pixel (the blit scale that keeps content 1:1). */
	protected final float unscale() {
		// With a GUI scale of 2 this is 0.5, so one blit unit lands on one framebuffer pixel.
		return 1f / minecraft.getWindow().getGuiScale();
	}

	private double mouseX() {
		Window window = minecraft.getWindow();
		// Maps window coordinates to framebuffer pixels: an x of 400 in an 800-wide window with a
		// 1600-pixel framebuffer gives 800. Math.max avoids dividing by zero when the window width
		// is zero.
		return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
	}

	private double mouseY() {
		Window window = minecraft.getWindow();
		return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (event.button() == 0) {
			ui.mousePressed(mouseX(), mouseY());
		}
		// Only the left button reaches the UI, but returning true consumes every click.
		return true;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 0) {
			ui.mouseReleased(mouseX(), mouseY());
		}
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		ui.mouseScrolled(mouseX(), mouseY(), scrollY);
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Keys that Key.fromGlfw maps to 0 are dropped.
		int key = Key.fromGlfw(event.key());
		if (key != 0) ui.keyPressed(key, Key.modifiersFromGlfw(event.modifiers()));
		return true;
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		String text = event.codepointAsString();
		// A codepoint outside the basic plane yields two chars, which are fed to the UI one at a
		// time.
		for (int i = 0; i < text.length(); i++) ui.charTyped(text.charAt(i));
		return true;
	}

	@Override
	public void onFilesDrop(List<Path> paths) {
		List<File> files = new ArrayList<>();
		for (Path path : paths) files.add(path.toFile());
		ui.filesDropped(files);
	}
}
