// Stand-in of Minecraft's window (MainWindow, 1.14.4 to 1.16.5; legacy group).
package net.minecraft.client;

public class MainWindow {
    /** Framebuffer width. */
    public int func_198109_k() {
        return 0;
    }

    /** Framebuffer height. */
    public int func_198091_l() {
        return 0;
    }

    /** Window width. */
    public int func_198105_m() {
        return 0;
    }

    /** Window height. */
    public int func_198083_n() {
        return 0;
    }

    /** GUI scale factor. */
    public double func_198100_s() {
        return 0;
    }
}
