/*
 * Holds one sign face as a texture registered with the texture manager under its own id. create
 * copies the pixels and registers the texture, update rewrites the same image and uploads it
 * again, and release unregisters the id.
 */
package obvino.obvino_sign.forge.mc1_21_5;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * A dynamic GPU texture holding one sign face.
 */
final class Tex {
    /**
     * Gives each texture a distinct path; the first one created is dynamic/1.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    /**
     * The render type that samples this texture, built once with the texture.
     */
    final RenderType renderType;
    private final DynamicTexture texture;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.text(id);
    }

    /**
     * @param argb row-major, top row first
     */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        // Reads pixel (x, y) from index y * width + x, so with width 4 the pixel (1, 2) comes from
        // argb[9]; argb needs at least width * height values.
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++)
                image.setPixel(x, y, argb[row + x]);
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] premultipliedArgb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, premultipliedArgb);

        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    void update(int width, int height, int[] premultipliedArgb) {
        // Reuses the image made by create, which keeps the size it was created with.
        copy(texture.getPixels(), width, height, premultipliedArgb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
