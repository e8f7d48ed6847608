package obvino.obvino_sign.forge.mc1_20_1;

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
 * Screen that forwards layout, pointer, keyboard and file-drop input to the core UI.
 */
abstract class UiScreenBase extends Screen {

    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        // Paired with ui.closed() in m_7861_.
        ui.opened();
    }

    @Override
    protected void m_7856_() {
        Window window = Mc.window(f_96541_);
        // Uses the same size values that mouseX and mouseY scale the pointer to.
        ui.layout(window.m_85441_(), window.m_85442_());
    }

    @Override
    public void m_7861_() {
        ui.closed();
    }

    @Override
    public boolean m_7043_() {
        // Keep the world running while the screen is open.
        return false;
    }

    /**
     * Updates the layout, hands the core the pointer and fetches the current UI texture.
     *
     * @return the texture to draw, or null when there is none yet.
     */
    protected final Tex prepare() {
        Window window = Mc.window(f_96541_);
        // Redone every frame, so window resizes take effect before the texture is fetched.
        ui.layout(window.m_85441_(), window.m_85442_());
        // Uses the raw pointer position instead of the event coordinates.
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /**
     * The factor that takes our pixels (window scale) to the window's UI coordinates.
     */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(f_96541_).m_85449_());
    }

    /**
     * Pointer position converted from screen to framebuffer pixels.
     */
    private double mouseX() {
        Window window = Mc.window(f_96541_);
        // Screen width 800, framebuffer 1600, cursor at 100 gives 200. The max(1) avoids dividing
        // by zero when a size of 0 is reported.
        return f_96541_.f_91067_.m_91589_() * window.m_85441_() / Math.max(1, window.m_85443_());
    }

    private double mouseY() {
        Window window = Mc.window(f_96541_);
        return f_96541_.f_91067_.m_91594_() * window.m_85442_() / Math.max(1, window.m_85444_());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button reaches the core.
        if (button == 0) ui.mousePressed(mouseX(), mouseY());
        // Every click is consumed.
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll) {
        // The passed coordinates are ignored in favour of the raw pointer position.
        ui.mouseScrolled(mouseX(), mouseY(), scroll);
        return true;
    }

    // Two-axis scroll signature; only the vertical amount is used.
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        ui.mouseScrolled(mouseX(), mouseY(), deltaY);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        int key = Key.fromGlfw(keyCode);
        // A key code of 0 means the key has no mapping; it is dropped but still consumed.
        if (key != 0) ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Modifiers are not passed on.
        ui.charTyped(codePoint);
        return true;
    }

    @Override
    public void m_7400_(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths) files.add(path.toFile());
        // The core receives Files, so each Path is converted first.
        ui.filesDropped(files);
    }
}
