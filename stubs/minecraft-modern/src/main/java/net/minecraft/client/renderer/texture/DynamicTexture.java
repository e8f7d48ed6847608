// Stand-in of Minecraft's dynamic texture (1.17.1 to 1.21.8 group): SRG and Mojang members side by
// side.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {

    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    // 1.21.5 and later
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public NativeImage m_117991_() {
        return pixels;
    }

    /**
     * Does nothing here; Minecraft uploads the pixels to the GPU texture.
     */
    public void upload() {
    }

    public void m_117985_() {
    }
}
