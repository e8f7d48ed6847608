/*
 * Minecraft screen that hosts the shared core UiRoot. Construction calls opened and removal calls
 * closed. Layout uses framebuffer pixels rather than GUI-scaled units, and mouse positions are
 * converted from window coordinates to framebuffer pixels before they reach the core. Each input
 * handler that returns a value returns true.
 */
package obvino.obvino_sign.forge.mc26_1;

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
 * The MarumaSign console screen. Layout, framebuffer scaling and input routing into the
 * shared core ui live here; the concrete subclass ({@link UiScreen}) draws the texture.
 */
abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        // The core UI is notified as soon as a screen is constructed, before init runs.
        ui.opened();
    }

    protected void init() {
        Window w = minecraft.getWindow();
        ui.layout(w.getWidth(), w.getHeight());
    }

    public void removed() {
        ui.closed();
    }

    public boolean isPauseScreen() {
        return false;
    }

    // ---- frame ----

    /** Re-layout for the current framebuffer and return the UI texture, or null if there is none. */
    protected final Tex prepare() {
        Window w = minecraft.getWindow();
        ui.layout(w.getWidth(), w.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** Scale factor that maps gui-scaled coordinates back to framebuffer pixels. */
    protected final float unscale() {
        return 1.0f / minecraft.getWindow().getGuiScale();
    }

    private double mouseX() {
        Window w = minecraft.getWindow();
        // Converts window coordinates to framebuffer pixels. For example, with a 2560-pixel
        // framebuffer in a 1280-wide window, a cursor at x 100 becomes 200; Math.max keeps the
        // divisor at least 1 for a zero-size window.
        return minecraft.mouseHandler.xpos() * w.getWidth() / Math.max(1, w.getScreenWidth());
    }

    private double mouseY() {
        Window w = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * w.getHeight() / Math.max(1, w.getScreenHeight());
    }

    // ---- input ----

    public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
        // Only button 0 is forwarded; other buttons are still reported as handled.
        if (e.button() == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent e) {
        if (e.button() == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    /**
     * The passed coordinates are ignored in favour of the framebuffer-converted position, and only
     * vertical scroll is sent.
     */
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        ui.mouseScrolled(mouseX(), mouseY(), dy);
        return true;
    }

    public boolean keyPressed(KeyEvent e) {
        // A code of 0 means the key has no core mapping and is dropped.
        int code = Key.fromGlfw(e.key());
        if (code != 0) ui.keyPressed(code, Key.modifiersFromGlfw(e.modifiers()));
        return true;
    }

    public boolean charTyped(CharacterEvent e) {
        String s = e.codepointAsString();
        // Each UTF-16 char is sent separately, so a supplementary code point arrives as two
        // surrogate chars.
        for (int i = 0; i < s.length(); i++) ui.charTyped(s.charAt(i));
        return true;
    }

    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path p : paths) files.add(p.toFile());
        ui.filesDropped(files);
    }
}
