/*
 * Hosts the shared editor root as a non-pausing screen: construction calls opened, removal calls
 * closed, and layout runs at init and again before every frame. Mouse positions are converted from
 * the mouse handler's screen coordinates to framebuffer pixels, so the root works in window pixels
 * throughout. Left-button presses and releases, scrolls, translated keys, typed characters and
 * dropped files are forwarded, and every input handler returns true, so the screen reports each
 * event as handled.
 */
package obvino.obvino_sign.forge.mc26_2;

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

/** Hosts the editor {@link UiRoot} as a screen, forwarding window input to it. */
abstract class UiScreenBase extends Screen {
    /** The global editor root. */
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

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Syncs the root to the current window size, feeds the hover position, and returns its texture. */
    protected final Tex prepare() {
        Window window = minecraft.getWindow();
        ui.layout(window.getWidth(), window.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** The factor turning GUI-scaled coordinates back into window pixels. */
    protected final float unscale() {
        return 1f / (float) minecraft.getWindow().getGuiScale();
    }

    private double mouseX() {
        Window w = minecraft.getWindow();
        // Scales by framebuffer width over screen width, so on a display where the framebuffer is
        // twice the screen size, a cursor at 100 becomes 200; Math.max(1, ...) keeps a zero screen
        // width from dividing by zero.
        return minecraft.mouseHandler.xpos() * w.getWidth() / Math.max(1, w.getScreenWidth());
    }

    private double mouseY() {
        Window w = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * w.getHeight() / Math.max(1, w.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // Only the left button (0) reaches the root; other buttons are still reported as handled.
        if (event.button() == 0) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double amountX, double amountY) {
        ui.mouseScrolled(mouseX(), mouseY(), amountY);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = Key.fromGlfw(event.key());
        // A translated code of 0 is not forwarded to the root.
        if (keyCode != 0) {
            ui.keyPressed(keyCode, Key.modifiersFromGlfw(event.modifiers()));
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        String text = event.codepointAsString();
        // A codepoint outside the basic plane yields two chars, each forwarded separately as a
        // surrogate.
        for (int i = 0; i < text.length(); i++) {
            ui.charTyped(text.charAt(i));
        }
        return true;
    }

    /** Forwards dropped files to the editor root. */
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
