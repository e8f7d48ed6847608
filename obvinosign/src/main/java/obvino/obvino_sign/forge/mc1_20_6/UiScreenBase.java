package obvino.obvino_sign.forge.mc1_20_6;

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
 * Minecraft's half of {@link UiRoot}: glues {@code MarumaSign.ui()} to the
 * screen and forwards input to it in raw window pixels.
 *
 * <p>Drawing the texture is left to {@link UiScreen}.</p>
 */
abstract class UiScreenBase extends Screen {

    /**
     * Field initialisers run before the constructor body, so ui is set when opened() is called.
     */
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        // Paired with closed() in removed().
        ui.opened();
    }

    @Override
    protected void init() {
        Window window = Mc.window(minecraft);
        // Laid out in framebuffer pixels, not GUI-scaled units.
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

    /** Re-layout, track the cursor and return the current texture. */
    protected final Tex prepare() {
        Window window = Mc.window(minecraft);
        // Repeated every frame so a window resize takes effect without waiting for init.
        ui.layout(window.getWidth(), window.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** Factor that undoes the GUI scale, so the texture is drawn in raw window pixels. */
    protected final float unscale() {
        return (float) (1d / Mc.window(minecraft).getGuiScale());
    }

    /** Cursor position in raw window pixels. */
    private double mouseX() {
        Window window = Mc.window(minecraft);
        // Maps screen coordinates to framebuffer pixels. With a screen width of 1280, a
        // framebuffer of 2560 and xpos 100, the result is 200. Math.max keeps the divisor at least
        // 1 when the window reports zero.
        return (minecraft.mouseHandler.xpos() * window.getWidth()) / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = Mc.window(minecraft);
        return (minecraft.mouseHandler.ypos() * window.getHeight()) / Math.max(1, window.getScreenHeight());
    }

    // ------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Only the left button reaches the UI, but every click is consumed.
        if (button == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        if (button == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    /** Single-axis scroll form. */
    public boolean mouseScrolled(double x, double y, double amount) {
        ui.mouseScrolled(mouseX(), mouseY(), amount);
        return true;
    }

    /** Two-axis scroll form; only the vertical amount is used. */
    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // scrollX is ignored.
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys that Key does not know come back as 0 and are dropped; every key still returns
        // true, so the screen's own key handling never runs.
        int key = Key.fromGlfw(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        return true;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        ui.charTyped(character);
        return true;
    }

    /** Files dropped onto the game window. */
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        // The UI takes File objects, so each path is converted.
        for (Path path : paths) files.add(path.toFile());
        ui.filesDropped(files);
    }
}
