/*
 * Forwards the screen's construction, close and input calls to the UiRoot obtained from
 * MarumaSign, converting mouse positions to window pixel coordinates first. The constructor
 * reports opening to the UI and m_7861_ reports closing. Layout is set from the window size in
 * m_7856_ and again in every prepare, so the UI follows size changes. The input handlers return
 * true, so input is reported as handled rather than passed on.
 */
package obvino.obvino_sign.forge.mc1_19_4;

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
 * メニュー画面の共通部分。レイアウト・texture()・入力イベント→{@code ui.*}
 * の中継をここに集約し、描画は {@code UiScreen} に残す。
 */
abstract class UiScreenBase extends Screen {

    /**
     * Fetched once per screen instance; every handler below talks to this same object.
     */
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void m_7856_() {
        final Window w = Mc.window(f_96541_);
        ui.layout(w.m_85441_(), w.m_85442_());
    }

    @Override
    public void m_7861_() {
        ui.closed();
    }

    @Override
    public boolean m_7043_() {
        return false; // ゲームを一時停止しない
    }

    /** レイアウトを確定して texture を返す。画像が無ければ null（描画しない）。 */
    protected final Tex prepare() {
        final Window w = Mc.window(f_96541_);
        // Layout and pointer position are refreshed on each call before the texture is read, so
        // the returned image matches the current window size and cursor.
        ui.layout(w.m_85441_(), w.m_85442_());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** 画面ピクセル座標を現行 PoseStack 座標へ戻す係数。 */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(f_96541_).m_85449_());
    }

    private double mouseX() {
        final Window w = Mc.window(f_96541_);
        // Rescales the raw cursor coordinate from the size given by m_85443_ to the size given by
        // m_85441_. For example, a cursor at 400 with values 1600 and 800 gives 800. Math.max(1,
        // …) avoids division by zero when the divisor is 0.
        return f_96541_.f_91067_.m_91589_() * w.m_85441_() / Math.max(1, w.m_85443_());
    }

    private double mouseY() {
        final Window w = Mc.window(f_96541_);
        return f_96541_.f_91067_.m_91594_() * w.m_85442_() / Math.max(1, w.m_85444_());
    }

    @Override
    public boolean m_6375_(final double x, final double y, final int button) {
        // Only button 0 reaches the UI; presses of other buttons are still consumed by returning
        // true.
        if (button == 0) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean m_6348_(final double x, final double y, final int button) {
        if (button == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean m_6050_(final double x, final double y, final double delta) {
        ui.mouseScrolled(mouseX(), mouseY(), delta);
        return true;
    }

    // 縦横 2 軸のスクロールを受け取る形。縦方向だけを UI へ渡す。
    public boolean mouseScrolled(final double x, final double y, final double dx, final double dy) {
        ui.mouseScrolled(mouseX(), mouseY(), dy);
        return true;
    }

    @Override
    public boolean m_7933_(final int keyCode, final int scanCode, final int modifiers) {
        // Key codes that Key.fromGlfw maps to 0 are not passed on, yet they are still reported as
        // handled.
        final int key = Key.fromGlfw(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        return true; // Esc を含むすべてのキーを UI 側で処理する
    }

    @Override
    public boolean m_5534_(final char ch, final int modifiers) {
        ui.charTyped(ch);
        return true;
    }

    @Override
    public void m_7400_(final List<Path> paths) {
        // Each dropped Path is converted to a File in the same order, because the UI takes File
        // objects.
        final List<File> files = new ArrayList<>();
        for (final Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
