// Stand-in of Minecraft's Direction (1.14.4 to 1.16.5; legacy group).
package net.minecraft.util;

public class Direction {
    /** The horizontal angle in degrees. */
    public float func_185119_l() {
        // Always 0 here.
        return 0;
    }
}
