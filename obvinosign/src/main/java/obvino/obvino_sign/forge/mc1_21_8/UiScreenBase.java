/*
 * Hosts the core UiRoot inside a Minecraft Screen. Construction signals opened and removal signals
 * closed, and both init and every prepare call lay it out at the window's framebuffer size. Mouse
 * positions are computed again from the raw cursor in framebuffer pixels instead of using the
 * GUI-scaled arguments. Left-button, scroll, key, character and file-drop events are forwarded to
 * the UI. Subclasses call prepare and unscale from render to get the texture and the scale factor.
 */
package obvino.obvino_sign.forge.mc1_21_8;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;

/** Forge platform UI host: lays out the shared UiRoot and forwards input to it. */
abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void init() {
        Window win = Mc.window(minecraft);
        ui.layout(win.getWidth(), win.getHeight());
    }

    @Override
    public void removed() {
        ui.closed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Relayouts, refreshes mouse state, and returns the texture to blit (or null). */
    protected final Tex prepare() {
        Window win = Mc.window(minecraft);
        ui.layout(win.getWidth(), win.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        // The cast requires the UI's texture object on this platform to be a Tex.
        return (Tex) ui.texture();
    }

    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).getGuiScale());
    }

    private double mouseX() {
        Window w = Mc.window(minecraft);
        // Converts the cursor from window coordinates to framebuffer pixels: cursor x 500 in a
        // 1000-wide window with a 2000-wide framebuffer gives 1000. Math.max keeps a zero window
        // width from causing a division by zero.
        return (double) minecraft.mouseHandler.xpos() * w.getWidth() / Math.max(1, w.getScreenWidth());
    }

    private double mouseY() {
        Window w = Mc.window(minecraft);
        return (double) minecraft.mouseHandler.ypos() * w.getHeight() / Math.max(1, w.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    public boolean mouseScrolled(double mx, double my, double amount) {
        ui.mouseScrolled(mouseX(), mouseY(), amount);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys that Key.fromGlfw maps to 0 are dropped. super is never called and true is always
        // returned, so the base Screen's own key handling does not run.
        int key = Key.fromGlfw(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        ui.charTyped(c);
        return true;
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        // Converts the NIO paths to File objects, which is what UiRoot.filesDropped takes.
        List<File> files = new ArrayList<>();
        for (Path p : paths) {
            files.add(p.toFile());
        }
        ui.filesDropped(files);
    }
}
