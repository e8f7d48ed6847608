/*
 * Connects a game screen to the core UiRoot: the constructor and removed report opening and
 * closing, init and each prepare lay it out at the window's pixel size, and input events are
 * forwarded in window pixel coordinates. Subclasses call prepare each frame to get the texture to
 * draw.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

/**
 * MarumaSign の UI を表示する画面の共通部分。入力は core の {@link UiRoot} に流す。
 */
abstract class UiScreenBase extends Screen {

    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void init() {
        var window = Mc.window(minecraft);
        // The layout uses the window's pixel size, not the GUI-scaled width and height that Screen
        // holds.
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

    /**
     * 最新の寸法とマウス位置で layout し、UI のテクスチャを返す。
     */
    protected final Tex prepare() {
        var window = Mc.window(minecraft);
        // Laid out again on every frame, so a window resize is picked up before drawing.
        ui.layout(window.getWidth(), window.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).getGuiScale());
    }

    /**
     * カーソル位置をウィンドウのピクセル座標に換算する。
     */
    private double mouseX() {
        var window = Mc.window(minecraft);
        // Scales cursor coordinates by the ratio of pixel size to screen size: with a screen width
        // of 1280, a pixel width of 2560 and xpos 100, this gives 200. Math.max keeps the divisor
        // at least 1 when the screen width is 0.
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        var window = Mc.window(minecraft);
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The passed GUI-scaled coordinates are ignored and the cursor is read again in pixels;
        // only the left button reaches the UI, but every click is consumed.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        ui.mouseScrolled(mouseX(), mouseY(), delta);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical scroll amount is passed on; horizontal scrolling is dropped.
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        var key = Key.fromGlfw(keyCode);
        // Key.fromGlfw yields 0 for keys the UI does not know, and those are skipped.
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        // キーは常に消費し、Screen の既定の処理へは渡さない。
        return true;
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        ui.charTyped(chr);
        return true;
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        // Each dropped path is turned into a File before the list is handed to the UI.
        List<File> files = new ArrayList<>();
        for (var path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
