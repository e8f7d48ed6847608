/*
 * Adapts Minecraft's Screen lifecycle and input events to the shared UiRoot. The constructor calls
 * opened and removed calls closed, so each open is paired with one close. Layout follows the
 * window's framebuffer size in init and again on every prepare, and mouse positions are converted
 * into those same framebuffer pixels before forwarding. Every input handler returns true, so the
 * screen consumes each event even when the UI ignores it.
 */
package obvino.obvino_sign.neoforge.mc26_3;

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

/** Shared logic for the in-game UI {@link Screen}s. */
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
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    /** Updates layout and hover, and returns the UI's current texture. */
    protected final Tex prepare() {
        Window window = minecraft.getWindow();
        // Layout is recomputed on every call, so a window resize takes effect even without init.
        ui.layout(window.getWidth(), window.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        // The UI's texture must be a Tex for this cast; callers treat null as nothing to draw.
        return (Tex) ui.texture();
    }

    /** Scale from window pixels to GUI coordinates (1 / gui scale). */
    protected final float unscale() {
        // With a GUI scale of 2 this gives 0.5, so one window pixel maps to half a GUI unit.
        return 1f / (float) minecraft.getWindow().getGuiScale();
    }

    private double mouseX() {
        Window window = minecraft.getWindow();
        // Scales the cursor from screen coordinates to framebuffer pixels: x 500 on a 1000-wide
        // screen with a 2000-pixel framebuffer gives 1000; max(1, ...) avoids dividing by zero
        // when the screen size is 0.
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button reaches the UI, yet clicks of every button are consumed.
        if (event.button() == 0) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true; // A modal: nothing falls through to the GUI behind
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The passed coordinates are ignored in favour of framebuffer pixels, and only vertical
        // scroll is forwarded.
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int code = Key.fromGlfw(event.key());
        // A code of 0 means the key has no UI mapping, so it is dropped.
        if (code != 0) {
            ui.keyPressed(code, Key.modifiersFromGlfw(event.modifiers()));
        }
        return true; // swallow: never leak keystrokes (e.g. inventory) to the game behind
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        String typed = event.codepointAsString();
        // A code point outside the basic plane arrives as two chars, and each char is sent
        // separately.
        for (int i = 0; i < typed.length(); i++) {
            ui.charTyped(typed.charAt(i));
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
