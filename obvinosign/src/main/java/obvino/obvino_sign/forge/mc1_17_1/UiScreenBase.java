/*
 * Connects a game screen to the shared UiRoot: opening and closing the screen bracket ui.opened
 * and ui.closed, layout is redone on init and every frame, and input events are forwarded in
 * framebuffer pixel coordinates instead of the GUI-scaled ones the game passes in. Subclasses call
 * prepare and unscale while drawing.
 */
package obvino.obvino_sign.forge.mc1_17_1;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;

abstract class UiScreenBase extends Screen {

    /**
     * One UiRoot returned by MarumaSign.ui(); every screen instance drives this same object.
     */
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void m_7856_() {
        Window window = Mc.window(f_96541_);
        ui.layout(window.m_85441_(), window.m_85442_());
    }

    @Override
    public void m_7861_() {
        ui.closed();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Runs layout and a mouse update before handing out the texture, so hover state follows the
     * cursor even when no mouse event arrived this frame. The cast expects ui.texture() to yield a
     * Tex or null.
     */
    protected final Tex prepare() {
        Window window = Mc.window(f_96541_);
        ui.layout(window.m_85441_(), window.m_85442_());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /**
     * Inverse of the window's GUI scale; scaling by it undoes that scale.
     */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(f_96541_).m_85449_());
    }

    // Mouse position in framebuffer pixels.
    private double mouseX() {
        Window window = Mc.window(f_96541_);
        // Example: a cursor at 500 in a window where m_85443_ is 1000 and m_85441_ is 2000 gives
        // 1000. Math.max keeps a zero size from dividing by zero.
        return f_96541_.f_91067_.m_91589_() * window.m_85441_() / Math.max(1, window.m_85443_());
    }

    private double mouseY() {
        Window window = Mc.window(f_96541_);
        return f_96541_.f_91067_.m_91594_() * window.m_85442_() / Math.max(1, window.m_85444_());
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // Only button 0 reaches the UI; returning true in every case consumes the event.
        if (button == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        if (button == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean m_6050_(double x, double y, double amount) {
        ui.mouseScrolled(mouseX(), mouseY(), amount);
        return true;
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Four-argument form: only the vertical amount scrollY is forwarded.
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        int key = Key.fromGlfw(keyCode);
        // Key.fromGlfw returns 0 for keys the UI does not map, and those are dropped.
        if (key != 0) ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        return true;
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        ui.charTyped(character);
        return true;
    }

    @Override
    public void m_7400_(List<Path> paths) {
        List<File> files = new ArrayList<>();
        // The UI takes File objects, so each dropped Path is converted.
        for (Path path : paths) files.add(path.toFile());
        ui.filesDropped(files);
    }
}
