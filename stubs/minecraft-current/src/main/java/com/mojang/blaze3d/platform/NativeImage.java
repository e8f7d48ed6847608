// Stand-in of Minecraft's NativeImage (1.21.10 to 26.3 group): pixels kept in memory.
package com.mojang.blaze3d.platform;

public final class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void setPixel(int x, int y, int color) {
        // There is no bounds check here, so an x past the width lands on the next row; the game's
        // NativeImage rejects pixels outside the image.
        pixels[y * width + x] = color;
    }
}
