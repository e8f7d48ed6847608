/*
 * Bridges the game screen to the shared UiRoot: opening and removing the screen call opened and
 * closed, layout follows the window's framebuffer size, and every mouse, key, text and file-drop
 * event is forwarded and consumed. Pointer positions are recomputed from the raw mouse handler
 * instead of the GUI-scaled arguments, so they use the same pixel units as the layout.
 */
package obvino.obvino_sign.forge.mc1_21_3;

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
 * UI の画面。レイアウトとイベント処理の共通部分。
 *
 * 入力は物理キーのまま {@link UiRoot} へ渡す。
 * ポインタはウィンドウのピクセル座標へ換算し、レイアウトと同じ基準にそろえる。
 */
abstract class UiScreenBase extends Screen {

    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void init() {
        // Layout uses the framebuffer size, not the GUI-scaled width and height of the Screen.
        Window w = Mc.window(minecraft);
        ui.layout(w.getWidth(), w.getHeight());
    }

    @Override
    public void removed() {
        ui.closed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** レイアウトを更新してテクスチャを返す。 */
    protected final Tex prepare() {
        Window w = Mc.window(minecraft);
        // Layout and pointer are refreshed every frame, so a resize or a pointer move without a
        // mouse event still reaches the UI before the texture is fetched.
        ui.layout(w.getWidth(), w.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** テクスチャのピクセルを GUI 座標へ戻す倍率。 */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).getGuiScale());
    }

    private double mouseX() {
        Window w = Mc.window(minecraft);
        // Converts the cursor from window coordinates to framebuffer pixels; xpos 400 with a
        // window width of 800 and a framebuffer of 1600 gives 800, and Math.max keeps a zero
        // window width from dividing by zero.
        return minecraft.mouseHandler.xpos() * w.getWidth() / Math.max(1, w.getScreenWidth());
    }

    private double mouseY() {
        Window w = Mc.window(minecraft);
        return minecraft.mouseHandler.ypos() * w.getHeight() / Math.max(1, w.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button reaches the UI, yet true is returned for every button so the click
        // goes no further.
        if (button == 0) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    /**
     * Two scroll overloads cover the one-axis and two-axis signatures; the two-axis one passes
     * only the vertical amount dy.
     */
    public boolean mouseScrolled(double mx, double my, double delta) {
        ui.mouseScrolled(mouseX(), mouseY(), delta);
        return true;
    }

    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        ui.mouseScrolled(mouseX(), mouseY(), dy);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key.fromGlfw yields 0 for keys it does not map, and those are dropped; super.keyPressed
        // is never called, so the default Screen key handling, Escape included, does not run here.
        int key = Key.fromGlfw(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        ui.charTyped(c);
        return true;
    }

    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path p : paths) {
            files.add(p.toFile());
        }
        ui.filesDropped(files);
    }
}
