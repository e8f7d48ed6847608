/*
 * Connects a Screen to the shared UiRoot. The constructor calls opened and removed calls closed.
 * Layout runs on init and again on every prepare, using the sizes read from the window. Mouse
 * events ignore the coordinates passed in and recompute the cursor position in framebuffer pixels,
 * and every input handler returns true, so the screen consumes each event it receives. Dropped
 * paths are converted to Files before they are passed on.
 */
package obvino.obvino_sign.forge.mc1_14_4;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.MainWindow;
import net.minecraft.client.gui.screen.Screen;

/**
 * UIを表示するScreenの共通部 (1.14.4 Forge)。
 */
abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        // opened runs in the constructor and closed runs in removed, so each screen instance
        // brackets one UI session.
        ui.opened();
    }

    @Override
    protected void init() {
        MainWindow w = Mc.window(minecraft);
        ui.layout(w.func_198109_k(), w.func_198091_l());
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
     * レイアウトとマウス位置を更新し、UIのTexを返す。なければnull。
     */
    protected final Tex prepare() {
        MainWindow w = Mc.window(minecraft);
        // Repeating the layout on every frame picks up window resizes that happen between init
        // calls.
        ui.layout(w.func_198109_k(), w.func_198091_l());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /**
     * 画像をgui単位で描くための縮尺。
     */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).func_198100_s());
    }

    private double mouseX() {
        // ウィンドウ座標をフレームバッファの画素に換算する
        MainWindow w = Mc.window(minecraft);
        // Cursor x is scaled by the ratio of the first size to the second; with 1600 over 800, a
        // cursor at 400 becomes 800. Math.max keeps a zero-sized window from dividing by zero.
        return minecraft.field_71417_B.func_198024_e() * w.func_198109_k() / Math.max(1, w.func_198105_m());
    }

    private double mouseY() {
        MainWindow w = Mc.window(minecraft);
        return minecraft.field_71417_B.func_198026_f() * w.func_198091_l() / Math.max(1, w.func_198083_n());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 reaches the UI; other buttons are still reported as handled.
        if (button == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        ui.mouseScrolled(mouseX(), mouseY(), delta);
        return true;
    }

    // 横スクロール付きのシグネチャでも受ける
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        int k = Key.fromGlfw(keyCode);
        // Keys that Key.fromGlfw maps to 0 are not forwarded, yet the method still returns true.
        if (k != 0) ui.keyPressed(k, Key.modifiersFromGlfw(modifiers));
        return true;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // The modifiers argument is not passed on; only the character reaches the UI.
        ui.charTyped(character);
        return true;
    }

    public void onFilesDrop(List<Path> files) {
        List<File> converted = new ArrayList<>();
        for (Path file : files) {
            converted.add(file.toFile());
        }
        ui.filesDropped(converted);
    }
}
