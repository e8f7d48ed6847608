/*
 * Bridges a vanilla screen to the shared UiRoot. Construction and closing report opened and
 * closed, and init and every prepare call rerun layout with the window's size. Input events are
 * forwarded after the pointer position is recomputed. The handlers ignore the coordinates vanilla
 * passes them; mouseX and mouseY rescale the raw cursor position to the same size values used for
 * layout. Every input handler returns true, so events stop at this screen.
 */
package obvino.obvino_sign.forge.mc1_16_1;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.MainWindow;
import net.minecraft.client.gui.screen.Screen;

/** Glue between a Minecraft 1.16.1 screen and the shared UI root. */
abstract class UiScreenBase extends Screen {
    /**
     * One shared UiRoot from the core; subclasses draw the texture it produces.
     */
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void func_231160_c_() {
        MainWindow window = Mc.window(field_230706_i_);
        ui.layout(window.func_198109_k(), window.func_198091_l());
    }

    @Override
    public void func_231164_f_() { ui.closed(); }

    @Override
    public boolean func_231177_au__() { return false; }

    /** Re-layout and move the pointer; returns the prepared texture for this frame's draw. */
    protected final Tex prepare() {
        MainWindow window = Mc.window(field_230706_i_);
        ui.layout(window.func_198109_k(), window.func_198091_l());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** Inverse of the GUI scale, so drawing under it happens in window pixels. */
    protected final float unscale() {
        return (float) (1.0 / Mc.window(field_230706_i_).func_198100_s());
    }

    private double mouseX() {
        MainWindow window = Mc.window(field_230706_i_);
        // Scales the cursor x by the ratio of the two window widths, e.g. cursor 400,
        // func_198109_k 1600 and func_198105_m 800 give 800; Math.max keeps a zero divisor from
        // dividing by zero.
        return field_230706_i_.field_71417_B.func_198024_e() * window.func_198109_k() / Math.max(1, window.func_198105_m());
    }

    private double mouseY() {
        MainWindow window = Mc.window(field_230706_i_);
        return field_230706_i_.field_71417_B.func_198026_f() * window.func_198091_l() / Math.max(1, window.func_198083_n());
    }

    @Override
    public boolean func_231044_a_(double mouseXIn, double mouseYIn, int button) {
        // Only button 0 is forwarded; other buttons are still reported as handled.
        if (button == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean func_231048_c_(double mouseXIn, double mouseYIn, int button) {
        if (button == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean func_231043_a_(double mouseXIn, double mouseYIn, double amount) {
        ui.mouseScrolled(mouseX(), mouseY(), amount);
        return true;
    }

    /** Two-axis scroll variant; forwards the vertical amount. */
    public boolean mouseScrolled(double mouseXIn, double mouseYIn, double scrollX, double scrollY) {
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        // Key.fromGlfw returns 0 for keys it does not map, and those presses are dropped.
        int key = Key.fromGlfw(keyCode);
        if (key != 0) ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
        return true;
    }

    @Override
    public boolean func_231042_a_(char codePoint, int modifiers) {
        ui.charTyped(codePoint);
        return true;
    }

    @Override
    public void func_230476_a_(List<Path> paths) {
        List<File> files = new ArrayList<File>();
        for (Path path : paths) files.add(path.toFile());
        ui.filesDropped(files);
    }
}
