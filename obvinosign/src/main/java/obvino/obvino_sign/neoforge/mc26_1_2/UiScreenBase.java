/*
 * A Screen that hosts the MarumaSign UiRoot. It tells the ui when it opens and closes, lays the ui
 * out at the window's pixel size, and turns mouse, key, character and file-drop input into ui
 * calls. Subclasses call prepare each frame to refresh layout and hover state and to get the
 * texture to draw.
 */
package obvino.obvino_sign.neoforge.mc26_1_2;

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

abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        // The opened call here is paired with closed in removed.
        ui.opened();
    }

    @Override
    protected void init() {
        Window window = minecraft.getWindow();
        ui.layout(window.getWidth(), window.getHeight());
    }

    @Override
    public void removed() { ui.closed(); }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Layout is redone every frame, so a window resize takes effect even without init.
     */
    protected final Tex prepare() {
        Window window = minecraft.getWindow();
        ui.layout(window.getWidth(), window.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    protected final float unscale() { return 1f / minecraft.getWindow().getGuiScale(); }

    /**
     * Rescales the cursor into the width and height units passed to layout. For example, a screen
     * width of 800 and a width of 1600 turn x 100 into 200, and max(1, ...) prevents division by
     * zero.
     */
    private double mouseX() {
        Window window = minecraft.getWindow();
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) ui.mousePressed(mouseX(), mouseY());
        // Returns true for every button, not only the left one.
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
        // Keys that Key.fromGlfw maps to 0 are dropped.
        if (key != 0) ui.keyPressed(key, Key.modifiersFromGlfw(event.modifiers()));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        String text = event.codepointAsString();
        // A code point outside the Basic Multilingual Plane yields two chars, and each is sent
        // separately.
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
