// Stand-in of Minecraft's DynamicTexture (legacy group): the pixel array of 1.7.10 to 1.12.2 and the
// image of 1.14.4 to 1.16.5; nothing is uploaded.
package net.minecraft.client.renderer.texture;

public class DynamicTexture extends Texture {
    private final int[] pixels;
    private final NativeImage image;

    /** The 1.7.10 to 1.12.2 form: an ARGB pixel array of the given size. */
    public DynamicTexture(int width, int height) {
        this.pixels = new int[width * height];
        this.image = null;
    }

    /** The 1.14.4 to 1.16.5 form. */
    public DynamicTexture(NativeImage image) {
        this.pixels = null;
        this.image = image;
    }

    /** The pixel array. */
    public int[] func_110565_c() {
        return pixels;
    }

    /** The image. */
    public NativeImage func_195414_e() {
        return image;
    }

    /** Uploads the pixels. */
    public void func_110564_a() {
    }
}
