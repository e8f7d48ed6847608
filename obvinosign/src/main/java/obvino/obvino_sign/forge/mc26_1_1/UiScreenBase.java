/*
 * A Minecraft screen that hosts the core UiRoot. Construction fetches the shared UI and signals
 * opened, and removal signals closed. init and every prepare call re-run layout with the window's
 * framebuffer size. Mouse, scroll, key, character and file-drop input are converted to window
 * pixel coordinates or core key codes and forwarded. Each mouse, key and character handler returns
 * true, so default screen handling never sees the event. Subclasses draw by calling prepare and
 * unscale.
 */
package obvino.obvino_sign.forge.mc26_1_1;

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

// 全画面UIの骨格。入力をウィンドウのピクセル座標に換算してコアのUIへ渡す。
// サイズ・位置の計算はすべてコア(UiRoot.layout)が担うので、ここは座標の換算だけする。
abstract class UiScreenBase extends Screen {
    protected final UiRoot ui;

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        this.ui = MarumaSign.ui();
        // opened is sent from the constructor, and the matching closed is sent from removed.
        ui.opened();
    }

    @Override
    protected void init() {
        Window w = minecraft.getWindow();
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

    // 寸法計算、ピクセル更新、マウス位置の反映を済ませた現在の UI テクスチャ。
    // これで、サブクラスはblitするだけになる。
    protected final Tex prepare() {
        Window w = minecraft.getWindow();
        // Layout runs again on every frame, so a window size change is applied before drawing even
        // without a new init.
        ui.layout(w.getWidth(), w.getHeight());
        // Hover state is refreshed from the raw cursor converted to pixels, not from the
        // GUI-scaled x and y that rendering receives.
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    // UIを描くPoseStackは guiScale で拡大済みなので、px→GUIユニットは1/guiScale。
    protected final float unscale() {
        // Example: at GUI scale 3, u is 1/3, so a 300-pixel-wide UI covers 100 GUI units, which
        // the pose stack's scale of 3 turns back into 300 pixels.
        return 1.0f / minecraft.getWindow().getGuiScale();
    }

    private double mouseX() {
        Window w = minecraft.getWindow();
        // Converts the cursor from screen coordinates to framebuffer pixels; with a 1600-wide
        // framebuffer and an 800-wide screen, x 100 becomes 200. Math.max(1, ...) avoids dividing
        // by zero when the reported screen width is 0.
        return minecraft.mouseHandler.xpos() * w.getWidth() / Math.max(1, w.getScreenWidth());
    }

    private double mouseY() {
        Window w = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * w.getHeight() / Math.max(1, w.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button (0) reaches the core, but other buttons are still consumed.
        if (event.button() == 0) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true; // 範囲外でも透過させない
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Only the vertical amount sy is passed on, and the position comes from the cursor rather
        // than from mx and my.
        ui.mouseScrolled(mouseX(), mouseY(), sy);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key.fromGlfw returns 0 for keys the core does not map, and those keys are dropped while
        // still being consumed.
        int k = Key.fromGlfw(event.key());
        if (k != 0) {
            ui.keyPressed(k, Key.modifiersFromGlfw(event.modifiers()));
        }
        return true; // ESCも含めて既定の処理には渡さない
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // A code point outside the Basic Multilingual Plane becomes two chars, a surrogate pair,
        // and each char is sent separately.
        String s = event.codepointAsString();
        for (int i = 0, n = s.length(); i < n; i++) {
            ui.charTyped(s.charAt(i));
        }
        return true;
    }

    // ウィンドウへドロップされたファイルをUIへ渡す
    public void onFilesDrop(List<Path> paths) {
        // Each Path is converted to a File because the core's filesDropped takes a list of File.
        List<File> files = new ArrayList<>();
        for (Path p : paths) {
            files.add(p.toFile());
        }
        ui.filesDropped(files);
    }
}
