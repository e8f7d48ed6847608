/*
 * Connects the UI object to the screen callbacks. The constructor reports the UI opened and
 * removed reports it closed, while init and every prepare call lay it out at the window's
 * framebuffer size. Cursor positions come from the mouse handler rescaled to framebuffer pixels,
 * ignoring the GUI-scaled arguments, and every input callback returns true. Subclasses call
 * prepare and then draw under unscale.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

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
 * Shared screen plumbing: the UI bitmap, cursor mapping and input
 * forwarding.
 */
abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void init() {
        Window window = Mc.window(minecraft);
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

    // ---- rendering ----

    /** Lays out, updates hover and refreshes the UI texture if needed. Returns the texture or null. */
    protected final Tex prepare() {
        Window window = Mc.window(minecraft);
        ui.layout(window.getWidth(), window.getHeight());
        // Hover follows the cursor every frame, even when no move event arrives.
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    protected final float unscale() {
        // A GUI scale of 2 gives 0.5, so a pose scaled by this undoes the GUI scale and
        // coordinates become framebuffer pixels.
        return (float) (1f / Mc.window(minecraft).getGuiScale());
    }

    // ---- mouse coordinates ----

    private double mouseX() {
        Window window = Mc.window(minecraft);
        // Converts window coordinates to framebuffer pixels: xpos 100 with framebuffer width 2560
        // and window width 1280 gives 200; the max of 1 avoids dividing by zero when the window
        // reports width 0.
        return minecraft.mouseHandler.xpos()
                * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = Mc.window(minecraft);
        return minecraft.mouseHandler.ypos()
                * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button reaches the UI, yet every button is reported as handled.
        if (button == 0) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    /** Three-argument scroll callback. */
    public boolean mouseScrolled(double mx, double my, double scroll) {
        ui.mouseScrolled(mouseX(), mouseY(), scroll);
        return true;
    }

    /** Four-argument scroll callback; only the vertical amount is used. */
    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys that Key.fromGlfw maps to 0 are dropped; since super is never called, vanilla key
        // handling such as closing on Escape does not run here.
        int key = Key.fromGlfw(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        return true;
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        ui.charTyped(chr);
        return true;
    }

    /**
     * The UI takes File objects, so each dropped path is converted first.
     */
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
