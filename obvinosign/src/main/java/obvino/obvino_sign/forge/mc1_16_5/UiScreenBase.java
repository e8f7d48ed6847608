/*
 * The mouse handlers ignore the coordinates they are given and recompute the pointer in buffer
 * pixels; every input handler returns true, so events stop at this screen.
 */
package obvino.obvino_sign.forge.mc1_16_5;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.MainWindow;
import net.minecraft.client.gui.screen.Screen;

/** Screen that hosts the UiRoot: keeps its layout in sync with the window
    and forwards mouse, keyboard and file-drop events to it. */
abstract class UiScreenBase extends Screen {

    /**
     * A single UiRoot taken from MarumaSign; opened is signalled from the constructor and closed
     * from func_231164_f_.
     */
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    @Override
    protected void func_231160_c_() {
        MainWindow window;
        window = Mc.window(field_230706_i_);
        ui.layout(
            window.func_198109_k(),
            window.func_198091_l()
        );
    }

    @Override
    public void func_231164_f_() {
        ui.closed();
    }

    @Override
    public boolean func_231177_au__() {
        return false;
    }

    /** レイアウトとマウス位置を更新し、描画するテクスチャを返す */
    protected final Tex prepare() {
        MainWindow window = Mc.window(field_230706_i_);
        // Layout is redone every frame so a window resize reaches the UiRoot before the pointer
        // moves; the texture the UiRoot returns must be a Tex.
        ui.layout(
            window.func_198109_k(),
            window.func_198091_l()
        );
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    /** GUI スケールの逆数を取得する */
    protected final float unscale() {
        // With a GUI scale of 3 this returns about 0.333.
        return (float) (1.0 / Mc.window(field_230706_i_).func_198100_s());
    }

    /* mouseX/Y are in scaled-GUI units; the pixel buffer is sized to the
     * framebuffer, so report pointer positions in that space. */
    private double mouseX() {
        // The divisor is clamped to at least 1 so that a zero-size window cannot cause a division
        // by zero; a cursor at 400 with window dimensions 1600 and 800 maps to 800.
        MainWindow window = Mc.window(field_230706_i_);
        return field_230706_i_.field_71417_B.func_198024_e()
            * window.func_198109_k()
            / Math.max(1, window.func_198105_m());
    }

    private double mouseY() {
        MainWindow window = Mc.window(field_230706_i_);
        return field_230706_i_.field_71417_B.func_198026_f()
            * window.func_198091_l()
            / Math.max(1, window.func_198083_n());
    }

    @Override
    public boolean func_231044_a_(double x, double y, int button) {
        // Only button 0 is forwarded, but other buttons are still reported as handled.
        if(button == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean func_231048_c_(double x, double y, int button) {
        if(button == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean func_231043_a_(double x, double y, double amount) {
        ui.mouseScrolled(mouseX(), mouseY(), amount);
        return true;
    }

    /**
     * Overload that takes horizontal and vertical amounts; only dy is forwarded and dx is dropped.
     */
    public boolean mouseScrolled(
        double x, double y,
        double dx, double dy
    ) {
        ui.mouseScrolled(mouseX(), mouseY(), dy);
        return true;
    }

    @Override
    public boolean func_231046_a_(int key, int scan, int modifiers) {
        // Keys that map to 0 are not forwarded, but they are still reported as handled.
        int k = Key.fromGlfw(key);
        if(k != 0)
            ui.keyPressed(k, Key.modifiersFromGlfw(modifiers));
        return true;
    }

    @Override
    public boolean func_231042_a_(char c, int modifiers) {
        // The modifiers are not passed on, only the character.
        ui.charTyped(c);
        return true;
    }

    @Override
    public void func_230476_a_(List<Path> paths) {
        // Each dropped Path is converted to a File because the UiRoot takes a list of files.
        List<File> files = new ArrayList<File>();
        for(Path p : paths) files.add(p.toFile());
        ui.filesDropped(files);
    }
}
