/*
 * Hosts the shared UiRoot as a screen that does not pause the game. The constructor and removed
 * signal open and close, and init and prepare lay the UI out at the window's pixel size. Input
 * events are forwarded with the mouse converted into that same pixel space. Every input handler
 * returns true, so events are consumed here whether or not the UI uses them.
 */
package obvino.obvino_sign.forge.mc26_1_2;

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
 * Shared screen logic: layout, lifecycle and input forwarding to the UI.
 * Subclasses only draw the UI texture.
 */
abstract class UiScreenBase extends Screen {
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

    /** Builds the texture for this frame and returns it, or null if there is none. */
    protected final Tex prepare() {
        Window window = minecraft.getWindow();
        // Layout runs again each frame, so a changed window size is applied before the texture is
        // built.
        ui.layout(window.getWidth(), window.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** The conversion back to the screen's coordinates. */
    protected final float unscale() {
        // With a GUI scale of 2 this gives 0.5, undoing the GUI scaling so that one unit is one
        // pixel.
        return 1f / minecraft.getWindow().getGuiScale();
    }

    private double mouseX() {
        Window window = minecraft.getWindow();
        // Scales the cursor from window coordinates to the size given to layout. For example, 100
        // on a 1280-wide window with a 2560-wide pixel size gives 200. The max keeps a zero-width
        // window from dividing by zero.
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button reaches the UI.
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
        int key = Key.fromGlfw(event.key());
        // 0 means the key has no UI mapping, so it is dropped.
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(event.modifiers()));
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        String text = event.codepointAsString();
        // A code point outside the Basic Multilingual Plane arrives as two chars, and each is
        // forwarded on its own.
        for (int i = 0; i < text.length(); i++) {
            ui.charTyped(text.charAt(i));
        }
        return true;
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
