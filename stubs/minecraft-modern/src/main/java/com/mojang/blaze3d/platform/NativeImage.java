// Stand-in of Minecraft's native image (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package com.mojang.blaze3d.platform;

public class NativeImage {

    private final int width;
    private final int[] pixels;

    /**
     * useCalloc is ignored; pixels sit in a Java array, not native memory.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    // ABGR, up to 1.21.1
    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    public void m_84988_(int x, int y, int abgr) {
        setPixelRGBA(x, y, abgr);
    }

    // ARGB, 1.21.3 and later
    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }
}
