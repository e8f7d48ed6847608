// Stand-in of Minecraft's NativeImage (1.14.4 to 1.16.5; legacy group): an ABGR pixel array.
package net.minecraft.client.renderer.texture;

public class NativeImage {
    private final int width;
    private final int[] pixels;

    /**
     * Clear is ignored; pixels always start zero.
     */
    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    /** Sets a pixel (ABGR). */
    public void func_195700_a(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }
}
