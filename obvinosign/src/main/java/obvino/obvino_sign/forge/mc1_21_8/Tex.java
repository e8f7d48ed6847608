/*
 * Wraps an image of ARGB pixels in a DynamicTexture registered under a new obvino_sign:dynamic/N
 * location, and exposes that location together with a text render type built from it. create
 * copies the pixel array into a new image, registers it and returns the wrapper. update rewrites
 * that same image in place and uploads it again. release removes the registration from the texture
 * manager.
 */
package obvino.obvino_sign.forge.mc1_21_8;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * A dynamic texture filled from ARGB pixels, registered with the texture manager and drawn through a
 * {@link RenderType#text(ResourceLocation)} render type.
 */
final class Tex {
    /**
     * Shared counter that gives each created texture a distinct path; incrementAndGet makes the
     * first path dynamic/1 and keeps paths unique across threads.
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
     * Reads the array row-major: pixel (x, y) comes from index y * width + x, so with width 4 the
     * pixel (1, 2) comes from index 9. argb must hold at least width * height entries.
     */
    private static void copy(NativeImage img, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                img.setPixel(x, y, argb[row + x]);
            }
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage img = new NativeImage(width, height, false);
        copy(img, width, height, argb);
        ResourceLocation id =
                ResourceLocation.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture dyn = new DynamicTexture(() -> "obvino_sign", img);
        mc.getTextureManager().register(id, dyn);
        return new Tex(id, dyn);
    }

    /** Overwrites the pixels and re-uploads to the GPU. */
    void update(int width, int height, int[] argb) {
        // Writes into the image made by create, so width and height must fit within the size that
        // texture was created with.
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
