package obvino.obvino_sign.forge.mc1_20_4;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;

/** Forwards GLFW events to the core UI; the screen only collects input and layout. */
abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        // Paired with ui.closed() below, so the UI sees each screen instance open and close once.
        ui.opened();
    }

    @Override
    protected void m_7856_() {
        com.mojang.blaze3d.platform.Window window = Mc.window(this.f_96541_);
        // prepare lays the UI out again every frame, so a resize is picked up even between calls
        // here.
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

    /** Lays out and positions the UI; returns its image ready to blit, or null when there is none. */
    protected final Tex prepare() {
        com.mojang.blaze3d.platform.Window window = Mc.window(this.f_96541_);
        ui.layout(window.m_85441_(), window.m_85442_());
        // The cursor is reported every frame, not only when a move event arrives.
        ui.mouseMoved(mouseX(), mouseY());
        // PlatformImpl.createTexture returns a Tex, so the handle the UI holds can be cast back.
        return (Tex) ui.texture();
    }

    /** Scale that undoes the GUI scale so the UI image is drawn in window pixels. */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(this.f_96541_).m_85449_());
    }

    /** Cursor position mapped into the UI canvas's full-scale pixels. */
    private double mouseX() {
        com.mojang.blaze3d.platform.Window window = Mc.window(this.f_96541_);
        // Scales the raw cursor coordinate by the ratio of the two window sizes, e.g. 400 with
        // 2000 over 1000 gives 800; Math.max stops a zero size from dividing by zero.
        return this.f_96541_.f_91067_.m_91589_() * window.m_85441_() / Math.max(1, window.m_85443_());
    }

    private double mouseY() {
        com.mojang.blaze3d.platform.Window window = Mc.window(this.f_96541_);
        return this.f_96541_.f_91067_.m_91594_() * window.m_85442_() / Math.max(1, window.m_85444_());
    }
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    /**
     * Like the four-argument overload below, only the vertical amount reaches the UI.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    /** Scrolling with horizontal and vertical amounts reported separately. */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollX, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        int key = Key.fromGlfw(keyCode);
        // Keys that map to 0 are not forwarded, yet the event is still reported as handled.
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        return true;
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        ui.charTyped(character);
        return true;
    }

    @Override
    public void m_7400_(List<java.nio.file.Path> paths) {
        // The core UI takes Files, so each dropped Path is converted.
        List<File> files = new ArrayList<File>();
        for (java.nio.file.Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }
}
