// Stand-in of Minecraft's window (MainWindow, 1.14.4 to 1.16.5; legacy group): a window whose
// framebuffer has its size, and the GUI scale.
package net.minecraft.client;

public class MainWindow {
    private final int width;
    private final int height;
    private final double guiScale;

    public MainWindow(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** Framebuffer width. */
    public int func_198109_k() {
        return width;
    }

    /** Framebuffer height. */
    public int func_198091_l() {
        return height;
    }

    /** Window width. */
    public int func_198105_m() {
        // Same as the framebuffer width here; Minecraft's can differ on scaled displays.
        return width;
    }

    /** Window height. */
    public int func_198083_n() {
        return height;
    }

    /** GUI scale factor. */
    public double func_198100_s() {
        return guiScale;
    }
}
