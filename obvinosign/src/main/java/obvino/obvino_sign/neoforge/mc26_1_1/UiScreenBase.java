/*
 * Base for the menu screen that forwards Minecraft screen events to the shared UiRoot, laying it
 * out in framebuffer pixels. The constructor calls ui.opened() and removed() calls ui.closed(), so
 * those two bracket each screen's lifetime. prepare() runs each frame: it lays out the UI again,
 * feeds it the current mouse position and returns its texture. Every input handler converts the
 * cursor from window coordinates into framebuffer pixels before passing it on.
 */
package obvino.obvino_sign.neoforge.mc26_1_1;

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

/**
 * The menu screen base. The UI is laid out at the window's pixel size, so
 * its texture is drawn without GUI scaling; the mouse is read directly from
 * the cursor position and mapped to window pixels.
 */
abstract class UiScreenBase extends Screen {

    /**
     * Every instance shares the single UiRoot from MarumaSign, so the UI state outlives any one
     * screen.
     */
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void init() {
        // Uses the framebuffer size, not the GUI-scaled screen size.
        Window window = minecraft.getWindow();
        ui.layout(window.getWidth(), window.getHeight());
    }

    @Override
    public void removed() {
        ui.closed();
    }

    /**
     * Returning false keeps a single-player world running while the menu is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Re-lays out for the current window and refreshes the cached texture. */
    protected final Tex prepare() {
        // Layout runs every frame, so a window resize takes effect on the next draw without
        // waiting for init().
        Window window = minecraft.getWindow();
        ui.layout(window.getWidth(), window.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** The factor converting GUI-scaled coordinates to native pixels. */
    protected final float unscale() {
        // For example, at GUI scale 3 this returns one third, which turns GUI units back into
        // pixels.
        return 1.0f / minecraft.getWindow().getGuiScale();
    }

    /**
     * Cursor positions are in window units, which can differ from framebuffer pixels. With a
     * framebuffer 1600 wide, a window 800 wide and the cursor at x=100, the result is 200.
     * Math.max(1, ...) prevents division by zero when the window width is 0.
     */
    private double mouseX() {
        Window window = minecraft.getWindow();
        return minecraft.mouseHandler.xpos()
                * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = minecraft.getWindow();
        return minecraft.mouseHandler.ypos()
                * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    /**
     * Only the left button (0) reaches the UI, and every click is reported as handled.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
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
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // A result of 0 means Key has no mapping for this GLFW key, so the key is dropped. The
        // event still returns true.
        int key = Key.fromGlfw(event.key());
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(event.modifiers()));
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // A code point outside the BMP becomes two chars here, and each half is sent separately.
        String codepoint = event.codepointAsString();
        for (int index = 0; index < codepoint.length(); index++) {
            ui.charTyped(codepoint.charAt(index));
        }
        return true;
    }

    /**
     * Converts NIO paths to File because UiRoot.filesDropped takes Files.
     */
    @Override
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
