/*
 * Bridges a game Screen to the shared UiRoot. Construction and removal bracket the UI's open and
 * closed state. Layout and input are forwarded with the cursor recomputed in the UI's own
 * coordinates, and prepare hands subclasses the texture to draw. Every input handler returns true,
 * so the screen claims those events.
 */
package obvino.obvino_sign.forge.mc1_15_2;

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
 * メニュー画面の共通部分。入力を UI へ渡し、描画だけを派生へ残す。
 * 完成したテクスチャは GUI スケールの逆数で貼る。
 */
abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void init() {
        MainWindow window = Mc.window(minecraft);
        ui.layout(window.func_198109_k(), window.func_198091_l());
    }

    @Override public void removed() { ui.closed(); }
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Layout runs every frame, not only in init, so a resized window is picked up before the
     * texture is fetched; the cast expects the platform's textures to be Tex objects.
     */
    protected final Tex prepare() {
        MainWindow window = Mc.window(minecraft);
        ui.layout(window.func_198109_k(), window.func_198091_l());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).func_198100_s());
    }

    private double mouseX() {
        MainWindow window = Mc.window(minecraft);
        // The cursor is scaled by the ratio of two window dimensions, and Math.max(1, …) avoids
        // dividing by zero when the divisor reports 0; a cursor at 300 with 1920 over 960 gives
        // 600.
        return minecraft.field_71417_B.func_198024_e() * window.func_198109_k()
                / Math.max(1, window.func_198105_m());
    }

    private double mouseY() {
        MainWindow window = Mc.window(minecraft);
        return minecraft.field_71417_B.func_198026_f() * window.func_198091_l()
                / Math.max(1, window.func_198083_n());
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Only button 0 reaches the UI; the x and y arguments are ignored in favour of the
        // recomputed position.
        if (button == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        if (button == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double amount) {
        ui.mouseScrolled(mouseX(), mouseY(), amount);
        return true;
    }

    /**
     * Four-argument form: only the vertical amount is forwarded, and horizontal scroll is dropped.
     */
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        int key = Key.fromGlfw(keyCode);
        // Key.fromGlfw yields 0 for keys it does not map, and those never reach the UI.
        if (key != 0) ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        return true;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        ui.charTyped(character);
        return true;
    }

    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
