/*
 * Base screen that passes the game's input and lifecycle callbacks to the shared UiRoot. The
 * constructor marks the UI opened and the close callback marks it closed. On each frame, prepare
 * lays the UI out again for the window's size and reports the pointer before taking the texture.
 * Mouse positions are recomputed from the raw cursor rather than taken from the arguments passed
 * in, and all mouse and key events report handled.
 */
package obvino.obvino_sign.forge.mc1_19_3;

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
    protected final UiRoot ui;

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui = MarumaSign.ui();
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

    protected final Tex prepare() {
        Window window = Mc.window(f_96541_);
        ui.layout(window.m_85441_(), window.m_85442_());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    protected final float unscale() {
        return (float) (1.0 / Mc.window(f_96541_).m_85449_());
    }

    private double mouseX() {
        Window window = Mc.window(f_96541_);
        // Scales the raw cursor by the ratio of two window dimensions, so 400 with 1600 and 800
        // gives 800; Math.max keeps a zero divisor out of the division.
        return f_96541_.f_91067_.m_91589_() * window.m_85441_() / Math.max(1, window.m_85443_());
    }

    private double mouseY() {
        Window window = Mc.window(f_96541_);
        return f_96541_.f_91067_.m_91594_() * window.m_85442_() / Math.max(1, window.m_85444_());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            ui.mousePressed(mouseX(), mouseY());
        }
        return true;   // every click is consumed
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        ui.mouseScrolled(mouseX(), mouseY(), amount);
        return true;
    }

    // Scroll handler variant with separate horizontal and vertical amounts.
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical amount reaches the UI; the horizontal one is dropped.
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        int key = Key.fromGlfw(keyCode);
        // Keys that Key.fromGlfw maps to 0 are not passed on, yet are still reported handled.
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        }
        return true;   // every key is consumed
    }

    @Override
    public boolean m_5534_(char typed, int modifiers) {
        ui.charTyped(typed);
        return true;
    }

    /**
     * Dropped paths are turned into File objects before the UI receives them.
     */
    public void m_7400_(List<java.nio.file.Path> files) {
        List<File> dropped = new ArrayList<>();
        for (java.nio.file.Path path : files) {
            dropped.add(path.toFile());
        }
        ui.filesDropped(dropped);
    }
}
