// Stand-in of Minecraft's mouse helper (1.14.4 to 1.16.5; legacy group).
package net.minecraft.client;

public class MouseHelper {
    /** Cursor x in window pixels. */
    public double func_198024_e() {
        // Always 0 here; Minecraft gives the real cursor x.
        return 0;
    }

    /** Cursor y in window pixels. */
    public double func_198026_f() {
        return 0;
    }
}
