/*
 * Base screen that drives the shared UiRoot. It notifies the root on open and close, and lays it
 * out in window pixels. Every mouse, wheel, key, character and file-drop event is turned into
 * window-pixel terms and sent to the root. Each frame, prepare() redoes the layout and mouse
 * position before the subclass draws the texture it returns.
 */
package obvino.obvino_sign.forge.mc1_21_4;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;

/**
 * UI を表示する Screen の共通部分。
 *
 * <p>マウス・キー・文字・ファイルのドロップはすべて {@link UiRoot} に渡す。
 * マウス座標は Screen の引数ではなく、ウィンドウの画素座標に直したものを使う。</p>
 */
abstract class UiScreenBase extends Screen {

    /**
     * Shared UI root taken from the core; every event handler below reports to it.
     */
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        // opened() is called in the constructor and closed() in removed(), which brackets the
        // screen's lifetime.
        ui.opened();
    }

    protected void init() {
        final Window window = Mc.window(minecraft);
        // Lays out in framebuffer pixels, not GUI-scaled units.
        ui.layout(window.getWidth(), window.getHeight());
    }

    public void removed() {
        ui.closed();
    }

    /** ゲームを一時停止しない。 */
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * 描画前にレイアウトとマウス位置を更新し、UI のテクスチャを返す。
     * テクスチャがまだなければ {@code null}。
     */
    protected final Tex prepare() {
        final Window window = Mc.window(minecraft);
        // Runs again every frame, so a window resize is picked up even without a new init().
        ui.layout(window.getWidth(), window.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** GUI スケールの逆数 — 画像をウィンドウの等倍ピクセルのまま出す。 */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).getGuiScale());
    }

    /** マウス座標をウィンドウの画素座標に変換する。 */
    private double mouseX() {
        final Window window = Mc.window(minecraft);
        // Rescales the raw cursor position from screen size to framebuffer size; for example, with
        // a screen width of 1280 and a window width of 2560, a cursor x of 100 becomes 200.
        // Math.max(1, …) keeps a zero screen size from dividing by zero.
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        final Window window = Mc.window(minecraft);
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // Only the left button is sent on; true is returned every time, so the event counts as
        // handled.
        if (button == 0) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true;
    }

    public boolean mouseReleased(final double mouseX, final double mouseY, final int button) {
        if (button == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    /** ホイール操作を UI に渡す。 */
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    /** 横方向の量つきのホイール操作。縦方向だけを UI に渡す。 */
    public boolean mouseScrolled(final double mouseX, final double mouseY,
                                 final double scrollX, final double scrollY) {
        // Horizontal scroll is dropped and only the vertical amount goes to the UI.
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    /** GLFW のキーコードを UI のキーに変換して渡す。対応しないキーは渡さない。 */
    public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
        final int key = Key.fromGlfw(keyCode);
        // A result of 0 marks a key with no UI mapping. super is never called, so Screen's own key
        // handling does not run for any key.
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        return true;
    }

    public boolean charTyped(final char chr, final int modifiers) {
        ui.charTyped(chr);
        return true;
    }

    /**
     * Converts the dropped paths to File objects for the UI root.
     */
    public void onFilesDrop(final List<Path> paths) {
        final List<File> files = new ArrayList<>();
        for (final Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
