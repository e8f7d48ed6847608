/*
 * Modal screen that forwards mouse, key, text and file-drop input to the shared UiRoot in physical
 * window pixels, and tells UiRoot when it opens and closes. Layout runs in init and again in
 * prepare on every frame, so window resizes are picked up. Subclasses call prepare and unscale
 * from render. Every mouse, key and text handler returns true, so that input stops at this screen.
 */
package obvino.obvino_sign.neoforge.mc1_21_11;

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

/** 入力 UI（モーダル画面）の本体。入力を UiRoot へ渡す。 */
abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        // opened is called on construction and closed in removed, so each screen instance brackets
        // one open period of the UI.
        ui.opened();
    }

    @Override
    protected void init() {
        Window window = minecraft.getWindow();
        ui.layout(window.getWidth(), window.getHeight());
    }

    @Override
    public void removed() {
        ui.closed();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    /** 毎フレームの UI 準備: レイアウト → カーソル → テクスチャ取得。 */
    protected final Tex prepare() {
        Window window = minecraft.getWindow();
        ui.layout(window.getWidth(), window.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** GUI 単位 → 物理ピクセルの係数（入力イベントも全て物理ピクセル）。 */
    protected final float unscale() {
        return 1.0F / minecraft.getWindow().getGuiScale();
    }

    private double mouseX() {
        Window window = minecraft.getWindow();
        // Scales the cursor from window coordinates to framebuffer pixels: xpos 100 in a window
        // 1280 wide with a framebuffer 2560 wide gives 200. Math.max prevents division by zero
        // when the window has zero size.
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button reaches the UI, and the event's own coordinates are ignored in
        // favour of mouseX and mouseY.
        if (event.button() == 0) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true; // UI は背後のゲームへ漏らさない
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Only vertical scrolling is forwarded.
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // GLFW のキーコードを UI のキーへ変換（対応しないキーは 0）
        int keyCode = Key.fromGlfw(event.key());
        if (keyCode != 0) {
            ui.keyPressed(keyCode, Key.modifiersFromGlfw(event.modifiers()));
        }
        // super is not called, so the default Screen key handling, such as closing on Escape, does
        // not run here.
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        String chars = event.codepointAsString();
        // A codepoint outside the basic plane arrives as two chars, and each surrogate is passed
        // on separately.
        for (int i = 0; i < chars.length(); i++) {
            ui.charTyped(chars.charAt(i));
        }
        return true;
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        // Each Path is converted to a File, and the order is kept.
        List<File> files = new ArrayList<>();
        for (Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
