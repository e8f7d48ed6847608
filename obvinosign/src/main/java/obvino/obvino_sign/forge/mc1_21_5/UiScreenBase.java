package obvino.obvino_sign.forge.mc1_21_5;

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
 * Host-side wiring for the editor screen: layout, mouse, keyboard and dropped files are passed to the
 * {@link UiRoot}; drawing stays in the subclasses.
 */
abstract class UiScreenBase extends Screen {

    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        // Paired with ui.closed() in removed().
        ui.opened();
    }

    @Override
    protected void init() {
        Window window = Mc.window(minecraft);
        // The layout uses framebuffer pixels, not the GUI-scaled screen size.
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

    /**
     * Re-lays out for the current window size, feeds the pointer, and returns the rebuilt editor texture.
     **/
    protected final Tex prepare() {
        Window window = Mc.window(minecraft);
        // Laid out again on every frame, so a window resize is picked up even without init.
        ui.layout(window.getWidth(), window.getHeight());
        // The pointer is taken from the mouse handler on every frame, not from the event
        // arguments.
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /**
     * The {@code 1 / guiScale} factor that maps window pixels back to GUI coordinates.
     **/
    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).getGuiScale());
    }

    private double mouseX() {
        Window window = Mc.window(minecraft);
        // Converts screen coordinates to framebuffer pixels; Math.max avoids dividing by zero. A
        // screen width of 1280 with a framebuffer of 2560 maps x 100 to 200.
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = Mc.window(minecraft);
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button reaches the editor; other buttons are still consumed.
        if (button == 0)
            ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0)
            ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    /**
     * This overload takes one scroll amount and forwards it the same way as the one below.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        ui.mouseScrolled(mouseX(), mouseY(), amount);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only vertical scrolling is forwarded.
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // A key code of 0 means there is no editor key for it, and nothing is forwarded.
        int key = Key.fromGlfw(keyCode);
        if (key != 0)
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        // Keys are swallowed entirely; vanilla bindings never fire (E never closes the editor).
        return true;
    }

    @Override
    public boolean charTyped(char characterTyped, int modifiers) {
        // Every typed character is forwarded; the modifiers are ignored.
        ui.charTyped(characterTyped);
        return true;
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths)
            files.add(path.toFile());
        ui.filesDropped(files);
    }
}
