/*
 * Connects a vanilla screen to the UiRoot. Constructing the screen marks the UI opened, and
 * removing it marks the UI closed. Every input callback is converted to framebuffer pixel
 * coordinates and then forwarded. Layout runs in init and again before every draw in prepare, so a
 * resize is applied even without a new init. The mouse positions passed to callbacks are ignored;
 * positions are recomputed from the raw cursor so that hit testing uses the same pixel space as
 * the drawn texture.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;

/** Forwards screen input to the UI, using window pixel coordinates. */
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

    /** Re-lays out for the current size and returns the UI texture to draw. */
    protected final Tex prepare() {
        Window window = Mc.window(minecraft);
        ui.layout(window.getWidth(), window.getHeight());
        // Mouse motion reaches the UI only here, once per rendered frame, because no move callback
        // is overridden.
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** Scale that undoes the GUI scale so UI pixels map to window pixels. */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(minecraft).getGuiScale());
    }

    private double mouseX() {
        Window window = Mc.window(minecraft);
        // Maps window coordinates to framebuffer pixels: xpos 400 on an 800-wide window with a
        // 1600-pixel framebuffer gives 800. Math.max prevents division by zero when the window
        // reports a zero size.
        return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
    }

    private double mouseY() {
        Window window = Mc.window(minecraft);
        return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) is forwarded, but every button is reported as handled.
        if (button == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        ui.mouseScrolled(mouseX(), mouseY(), vertical);
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        ui.mouseScrolled(mouseX(), mouseY(), delta);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        int key = Key.fromGlfw(keyCode);
        // Key.fromGlfw returns 0 for keys it does not map; those keys are dropped but still
        // consumed.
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

    @Override
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
