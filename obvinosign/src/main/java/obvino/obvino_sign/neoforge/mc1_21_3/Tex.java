/*
 * Wraps an ARGB pixel array in a texture registered with the client's texture manager under a
 * fresh id, and keeps a text render type bound to that id for drawing. create copies the pixels
 * into a new image, registers it and returns the wrapper; update rewrites that same image in place
 * and uploads it again; release unregisters the id.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** A dynamic UI texture plus the render type that draws it. */
final class Tex {
    /**
     * Shared by all instances; incrementAndGet makes the first path dynamic/1 and gives every
     * later texture a distinct one.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.text(id);
    }

    /**
     * The array is row-major, so pixel (x, y) sits at y * width + x; for width 4, pixel (1, 2) is
     * index 9, and the array needs at least width * height entries.
     */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                image.setPixel(x, y, argb[row + x]);
            }
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    void update(int width, int height, int[] argb) {
        // Writes into the image made by create without resizing it, so the given size must fit
        // that image.
        copy(texture.getPixels(), width, height, argb);
        // Without the upload the GPU keeps drawing the old pixels.
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
