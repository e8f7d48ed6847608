/*
 * Hosts the shared UiRoot in a screen that does not pause the game. Construction calls opened,
 * removal calls closed, and both init and each prepare lay the UI out to the framebuffer size.
 * Mouse positions are re-read from the mouse handler in framebuffer pixels instead of using the
 * GUI-scaled arguments. Left-button presses and releases, vertical scroll, mapped keys, typed
 * characters and dropped files are forwarded. Every input handler returns true, so each event
 * counts as handled.
 */
package obvino.obvino_sign.forge.mc1_21_1;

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
 * MarumaSign の UI を載せる画面の共通部分。入力を {@link UiRoot} に渡し、
 * 描画は版ごとのサブクラスが行う。
 */
abstract class UiScreenBase extends Screen {

    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void init() {
        Window w = Mc.window(minecraft);
        // Layout uses framebuffer pixels, not GUI units, matching the mouse conversion below.
        ui.layout(w.getWidth(), w.getHeight());
    }

    @Override
    public void removed() {
        ui.closed();
    }

    // 開いていてもゲームを止めない
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** レイアウトとマウス位置を更新し、描くテクスチャを返す (なければ null)。 */
    protected final Tex prepare() {
        Window w = Mc.window(minecraft);
        // Re-laid out each frame before the texture is read, so window resizes and hover state
        // show in the returned texture.
        ui.layout(w.getWidth(), w.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** GUI 倍率の逆数。 */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).getGuiScale());
    }

    // マウス位置をフレームバッファのピクセル座標に換算する
    private double mouseX() {
        Window w = Mc.window(minecraft);
        // Scales window coordinates to the framebuffer. With a window 1280 wide and a framebuffer
        // 2560 wide, mouse x 100 becomes 200. Math.max keeps a zero screen width from dividing by
        // zero.
        return minecraft.mouseHandler.xpos() * w.getWidth() / (double) Math.max(1, w.getScreenWidth());
    }

    private double mouseY() {
        Window w = Mc.window(minecraft);
        return minecraft.mouseHandler.ypos() * w.getHeight() / (double) Math.max(1, w.getScreenHeight());
    }

    // --- 入力 ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button reaches the UI; other buttons are consumed with no effect.
        if (button == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    // 縦ホイールだけを UI に渡す
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    /**
     * This overload also drops scrollX, so horizontal scrolling never reaches the UI.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // GLFW key codes that Key.fromGlfw maps to 0 are dropped but still reported as handled.
        int id = Key.fromGlfw(keyCode);
        if (id != 0) ui.keyPressed(id, Key.modifiersFromGlfw(modifiers));
        return true;
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        ui.charTyped(chr);
        return true;
    }

    public void onFilesDrop(List<Path> paths) {
        // Paths are turned into File objects because UiRoot.filesDropped takes files.
        List<File> files = new ArrayList<>();
        for (Path p : paths) files.add(p.toFile());
        ui.filesDropped(files);
    }
}
