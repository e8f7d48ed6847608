/*
 * Connects the shared UiRoot to Minecraft's screen lifecycle and input. The constructor and
 * removed bracket a UI session with opened and closed. init and every prepare lay the UI out at
 * framebuffer size. Each input callback forwards to the UiRoot in framebuffer-pixel coordinates it
 * computes itself, ignoring the GUI-scaled positions Minecraft passes in.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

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

abstract class UiScreenBase extends Screen {
    /**
     * A single UiRoot obtained from the core, so its state is not tied to any one screen instance.
     */
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void init() {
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

    /** 現在サイズで再レイアウトし、マウス位置を通知して、描くべきテクスチャを返す。 */
    protected final Tex prepare() {
        Window w = Mc.window(minecraft);
        // UI は現在 framebuffer に合わせて描かれるため、リサイズ/GUI scale 変更に追従する。
        ui.layout(w.getWidth(), w.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).getGuiScale());
    }

    private double mouseX() {
        Window w = Mc.window(minecraft);
        // Rescales the cursor from window coordinates to framebuffer pixels: with a 1280-wide
        // window, a 2560-wide framebuffer and xpos 100, this gives 200. The max(1, ...) avoids
        // dividing by zero when the window width is 0.
        return minecraft.mouseHandler.xpos() * w.getWidth()
            / Math.max(1, w.getScreenWidth());
    }

    private double mouseY() {
        Window w = Mc.window(minecraft);
        return minecraft.mouseHandler.ypos() * w.getHeight()
            / Math.max(1, w.getScreenHeight());
    }

    // ---- 入力 ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            ui.mousePressed(mouseX(), mouseY());
        }
        // Returning true marks every mouse button event as handled, including buttons other than
        // left, which are not forwarded.
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scroll) {
        // Single-amount overload; it forwards the amount as vertical scroll, the same as the
        // four-argument version.
        ui.mouseScrolled(mouseX(), mouseY(), scroll);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical amount reaches the UI; horizontal scrolling is dropped.
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int glfwKey, int scanCode, int modifiers) {
        int key = Key.fromGlfw(glfwKey);
        // A result of 0 means the key has no UI mapping. Such keys are still consumed, because
        // true is returned.
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        return true;
    }

    @Override
    public boolean charTyped(char ch, int modifiers) {
        ui.charTyped(ch);
        return true;
    }

    /**
     * Converts each dropped path to a File in the same order and hands the whole list to the UI at
     * once.
     */
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path p : paths) {
            files.add(p.toFile());
        }
        ui.filesDropped(files);
    }
}
