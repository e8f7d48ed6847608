/*
 * Screen that hands its lifecycle and input to a UiRoot. The constructor calls opened and removed
 * calls closed. init and each prepare call re-run layout at framebuffer size and pass the pointer
 * position. Mouse coordinates are converted from window coordinates to framebuffer pixels before
 * they reach the UI.
 */
package obvino.obvino_sign.forge.mc1_21_11;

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

/** 入力をUIへ転送する。マウス座標はウィンドウ座標から実解像度の座標に換算して渡す。 */
abstract class UiScreenBase extends Screen {

    /**
     * Fetched once for each screen instance.
     */
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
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

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    protected final Tex prepare() {
        Window window = minecraft.getWindow();
        ui.layout(window.getWidth(), window.getHeight());
        // The pointer position is pushed every frame, since no event is delivered for plain
        // movement.
        ui.mouseMoved(mouseX(), mouseY());
        // May be null, in which case render draws nothing.
        return (Tex) ui.texture();
    }

    protected final float unscale() {
        return 1f / minecraft.getWindow().getGuiScale();
    }

    private double mouseX() {
        Window window = minecraft.getWindow();
        // Scales window coordinates to framebuffer pixels: with screen width 1280 and framebuffer
        // 2560, xpos 100 becomes 200; the max guards against a zero width.
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is forwarded, but true is returned for all buttons.
        if (event.button() == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = Key.fromGlfw(event.key());
        // Key.fromGlfw yields 0 for unmapped keys, which are dropped; super is not called, so the
        // base Screen key handling does not run.
        if (key != 0) ui.keyPressed(key, Key.modifiersFromGlfw(event.modifiers()));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        String text = event.codepointAsString();
        // A supplementary code point becomes two chars, and each char is forwarded separately.
        for (int i = 0; i < text.length(); i++) ui.charTyped(text.charAt(i));
        return true;
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths) files.add(path.toFile());
        ui.filesDropped(files);
    }
}
