// Stand-in of Minecraft's GUI drawing helpers AbstractGui (1.16.1 to 1.16.5; legacy group).
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

public class AbstractGui {
    /** Draws a textured rectangle. */
    public static void func_238463_a_(MatrixStack pose, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }
}
