// Stand-in of Minecraft's RenderSystem (1.15.2 to 1.16.5; legacy group).
package com.mojang.blaze3d.systems;

public class RenderSystem {
    /**
     * All of these are empty here; the game's methods set OpenGL state.
     */
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void pushMatrix() {
    }

    public static void popMatrix() {
    }

    public static void scalef(float x, float y, float z) {
    }
}
