/*
 * Screen that hosts the shared core UI: construction signals opened and removal signals closed,
 * and layout follows the framebuffer size on init and on every frame. Mouse positions are read
 * again from the mouse handler and converted to framebuffer pixels, and the GUI-scaled arguments
 * are ignored. Every input handler returns true so events stop here, and the game is not paused
 * while the screen is open.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;

abstract class UiScreenBase extends Screen {

    /**
     * The same UiRoot instance from MarumaSign is used for the whole screen lifetime.
     */
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        this.ui.opened();
    }

    protected void init() {
        Window window = Mc.window(minecraft);
        ui.layout(window.getWidth(), window.getHeight());
    }

    public void removed() {
        ui.closed();
    }

    public boolean isPauseScreen() {
        return false;
    }

    protected final Tex prepare() {
        Window window = Mc.window(minecraft);
        ui.layout(window.getWidth(), window.getHeight());
        // The mouse position is pushed every frame, so hover state follows the pointer even
        // without move events.
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).getGuiScale());
    }

    // マウス座標をフレームバッファのピクセル座標に換算する
    private double mouseX() {
        Window window = Mc.window(minecraft);
        // A 1920-pixel framebuffer over a 960-wide window maps cursor x 100 to 200; the max guards
        // against a zero window size.
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = Mc.window(minecraft);
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    public boolean mouseClicked(double x, double y, int button) {
        // Only the left button reaches the UI; other buttons are still consumed.
        if (button == 0)
            ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    public boolean mouseReleased(double x, double y, int button) {
        if (button == 0)
            ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    public boolean mouseScrolled(double x, double y, double amount) {
        ui.mouseScrolled(mouseX(), mouseY(), amount);
        return true;
    }

    /**
     * Only the vertical scroll amount is forwarded.
     */
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        int key = Key.fromGlfw(keyCode);
        // Keys that map to 0 are dropped without reaching the UI.
        if (key != 0)
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        // 原版の Escape 挙動(閉じる)に渡らないようここで吸う
        return true;
    }

    public boolean charTyped(char character, int modifiers) {
        ui.charTyped(character);
        return true;
    }

    /**
     * Dropped paths are converted to files and passed on as one list.
     */
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths)
            files.add(path.toFile());
        ui.filesDropped(files);
    }

}
