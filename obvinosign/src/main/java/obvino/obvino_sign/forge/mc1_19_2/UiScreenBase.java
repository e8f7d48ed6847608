/*
 * Passes the game's screen callbacks to the shared UiRoot. Construction reports opened and removal
 * reports closed. Init and every prepare re-run layout with the window's framebuffer size. Mouse,
 * scroll, key, character and file-drop events are forwarded after cursor positions are converted
 * into framebuffer pixels. Each input handler returns true, so the event counts as handled, and
 * the screen does not pause the game.
 */
package obvino.obvino_sign.forge.mc1_19_2;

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
 * 中身の無いメニュー Screen。メニューの構成は全て共通コアの ui 側。
 * ここはウインドウ計測と入力を丸投げするだけに留める。
 */
abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        this.ui.opened();
    }

    @Override
    protected void m_7856_() {
        // Layout uses the framebuffer size rather than GUI units, which matches the 1/guiScale
        // scale used when the texture is drawn.
        Window w = Mc.window(this.f_96541_);
        this.ui.layout(w.m_85441_(), w.m_85442_());
    }

    @Override
    public void m_7861_() {
        this.ui.closed();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * ウインドウへあわせてレイアウトし、ui のテクスチャを返す。
     */
    protected final Tex prepare() {
        Window w = Mc.window(this.f_96541_);
        this.ui.layout(w.m_85441_(), w.m_85442_());
        // Hover state is refreshed every frame from the live cursor, not only on move events.
        this.ui.mouseMoved(mouseX(), mouseY());
        return (Tex) this.ui.texture();
    }

    /**
     * GUI 座標→ピクセル座標の比率（1/guiScale）。
     */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(this.f_96541_).m_85449_());
    }

    private double mouseX() {
        Window w = Mc.window(this.f_96541_);
        // Converts window coordinates to framebuffer pixels. For example, a window width of 1280,
        // a framebuffer width of 2560 and a cursor x of 100 give 200. Math.max stops a division by
        // zero when the reported width is 0.
        return this.f_96541_.f_91067_.m_91589_() * w.m_85441_() / Math.max(1, w.m_85443_());
    }

    private double mouseY() {
        Window w = Mc.window(this.f_96541_);
        return this.f_96541_.f_91067_.m_91594_() * w.m_85442_() / Math.max(1, w.m_85444_());
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // Only the left button reaches the ui; the other buttons are still reported as handled.
        if (button == 0) {
            this.ui.mousePressed(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        if (button == 0) {
            this.ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean m_6050_(double x, double y, double amount) {
        // The passed x and y are ignored, and the position is recomputed in framebuffer pixels.
        this.ui.mouseScrolled(mouseX(), mouseY(), amount);
        return true;
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Only the vertical scroll amount is forwarded; scrollX is dropped.
        this.ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key.fromGlfw gives 0 for keys the ui does not map; those keys are dropped but are still
        // reported as handled.
        int key = Key.fromGlfw(keyCode);
        if (key != 0) {
            this.ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        return true;
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        this.ui.charTyped(character);
        return true;
    }

    @Override
    public void m_7400_(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path p : paths) {
            files.add(p.toFile());
        }
        this.ui.filesDropped(files);
    }
}
