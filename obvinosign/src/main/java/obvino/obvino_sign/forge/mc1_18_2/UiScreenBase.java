/*
 * Connects a Minecraft Screen to the shared UiRoot. The UI is told it opened when the screen is
 * constructed and closed in m_7861_. It is laid out in m_7856_ and again on every prepare, so size
 * changes are picked up each frame. Input events are converted and forwarded, with mouse positions
 * read from the mouse handler and rescaled instead of taken from the event arguments. Every input
 * handler returns true, so events never pass on.
 */
package obvino.obvino_sign.forge.mc1_18_2;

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
 * A vanilla Screen used for its lifecycle and input hooks. Every pixel comes
 * from the core {@link UiRoot}.
 */
abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        this.ui.opened();
    }

    /* ---------------------------------------------------------- Layout */

    @Override
    protected void m_7856_() {
        Window window = Mc.window(this.f_96541_);
        this.ui.layout(window.m_85441_(), window.m_85442_());
    }

    @Override
    public void m_7861_() {
        this.ui.closed();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** Updates the logical layout and returns the freshly uploaded texture. */
    protected final Tex prepare() {
        // Layout and cursor position are refreshed before the texture is read, so the texture
        // reflects the current window size and pointer.
        Window window = Mc.window(this.f_96541_);
        this.ui.layout(window.m_85441_(), window.m_85442_());
        this.ui.mouseMoved(mouseX(), mouseY());
        return (Tex) this.ui.texture();
    }

    protected final float unscale() {
        // Reciprocal of the window's scale value; a value of 3 yields about 0.333, cancelling that
        // scale when applied to the pose.
        return (float) (1.0 / Mc.window(this.f_96541_).m_85449_());
    }

    /* -------------------------------------------------------- Mouse/key */

    private double mouseX() {
        // The raw cursor x is multiplied by the ratio of two window sizes; with a ratio of 2, a
        // cursor at 100 becomes 200. Math.max keeps a zero divisor from producing infinity or NaN.
        Window window = Mc.window(this.f_96541_);
        return this.f_96541_.f_91067_.m_91589_()
                * window.m_85441_() / Math.max(1, window.m_85443_());
    }

    private double mouseY() {
        Window window = Mc.window(this.f_96541_);
        return this.f_96541_.f_91067_.m_91594_()
                * window.m_85442_() / Math.max(1, window.m_85444_());
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 reaches the UI; other buttons are still reported as handled.
        if (button == 0) this.ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (button == 0) this.ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        this.ui.mouseScrolled(mouseX(), mouseY(), delta);
        return true;
    }

    /** Scroll with separate horizontal and vertical amounts; only the vertical one is used. */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        this.ui.mouseScrolled(mouseX(), mouseY(), vertical);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Keys that Key.fromGlfw maps to 0 are dropped.
        int coreKey = Key.fromGlfw(key);
        if (coreKey != 0) this.ui.keyPressed(coreKey, Key.modifiersFromGlfw(modifiers));
        return true;
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        // Modifiers are not forwarded for typed characters.
        this.ui.charTyped(character);
        return true;
    }

    /** Passes the dropped files to the UI. */
    @Override
    public void m_7400_(List<Path> paths) {
        List<File> files = new ArrayList<File>();
        for (Path path : paths) files.add(path.toFile());
        this.ui.filesDropped(files);
    }
}
