// Stand-in of Minecraft's GlStateManager (1.9 to 1.12.2; legacy group).
package net.minecraft.client.renderer;

public class GlStateManager {
    /** Pushes the matrix. */
    public static void func_179094_E() {
    }

    /** Translates. */
    public static void func_179109_b(float x, float y, float z) {
    }

    /** Pops the matrix. */
    public static void func_179121_F() {
    }
}
