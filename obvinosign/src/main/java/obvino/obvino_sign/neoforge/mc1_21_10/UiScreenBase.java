/*
 * Feeds the window size, mouse, keys, typed characters and dropped files from the game screen into
 * the shared UiRoot, and tells it when the screen opens and closes. Coordinates passed to the UI
 * are framebuffer pixels, not GUI units, so its layout and drawing work at a fixed scale.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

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

import org.lwjgl.glfw.GLFW;

/**
 * The input plumbing shared by the menu screens, parameterised by
 * {@link #prepare()} - the per-version drawing.
 */
abstract class UiScreenBase extends Screen {

    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        // Paired with ui.closed() in removed(), so the UI sees both the opening and the closing of
        // each screen.
        ui.opened();
    }

    @Override
    protected void init() {
        Window window = minecraft.getWindow();
        // Layout uses the framebuffer size; prepare() repeats it every frame so that resizes are
        // picked up.
        ui.layout(window.getWidth(), window.getHeight());
    }

    @Override
    public void removed() { ui.closed(); }

    @Override
    public boolean isPauseScreen() { return false; }

    /** Relayout, push mouse, upload the texture; null when not yet ready. */
    protected final Tex prepare() {
        Window window = minecraft.getWindow();
        ui.layout(window.getWidth(), window.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        // The UI's texture handle must be a Tex, otherwise this cast throws.
        return (Tex) ui.texture();
    }

    /** GUI units per output pixel; everything is drawn at GUI scale 1. */
    protected final float unscale() {
        return 1f / minecraft.getWindow().getGuiScale();
    }

    private double mouseX() {
        Window window = minecraft.getWindow();
        // Converts the cursor from window coordinates to framebuffer pixels: with a window 800
        // wide and a framebuffer 1600 wide, cursor x 100 becomes 200. The max keeps a zero window
        // width from dividing by zero.
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) ui.mousePressed(mouseX(), mouseY());
        // Returns true for every button, including the ones the UI never sees.
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) ui.mouseReleased(mouseX(), mouseY());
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
        // Keys that Key.fromGlfw maps to 0 are dropped; super is not called, so vanilla key
        // handling does not run on this screen.
        if (key != 0) ui.keyPressed(key, Key.modifiersFromGlfw(event.modifiers()));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        String chars = event.codepointAsString();
        // Each UTF-16 char is sent separately, so a code point outside the basic plane arrives as
        // two calls.
        for (int i = 0; i < chars.length(); i++) ui.charTyped(chars.charAt(i));
        return true;
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths) files.add(path.toFile());
        ui.filesDropped(files);
    }
}
