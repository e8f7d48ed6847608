// Stand-in of Minecraft's GlStateManager (1.14.4; legacy group).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /**
     * Every method here is empty; the game's methods make OpenGL calls.
     */
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void blendFunc(SourceFactor source, DestFactor destination) {
    }

    public static void color4f(float red, float green, float blue, float alpha) {
    }

    public static void pushMatrix() {
    }

    public static void popMatrix() {
    }

    public static void scalef(float x, float y, float z) {
    }

    public enum SourceFactor {
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE_MINUS_SRC_ALPHA
    }
}
