package obvino.obvino_sign.neoforge.mc1_21_8;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** A dynamic texture registered with the texture manager under a unique id. */
final class Tex {

    /**
     * Ids start at 1 and are never reused while the game runs, so every texture registers under
     * its own "obvino_sign:dynamic/N" location.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    private final DynamicTexture texture;
    final ResourceLocation id;
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.text(id);
    }

    /** Copies the row-major pixel array into the native image. */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            // Pixel (x, y) is read from argb[y * width + x]; with width 4, pixel (1, 2) is index
            // 9. The array must hold at least width * height entries.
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
                "obvino_sign", "dynamic/" + ids.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    /** Overwrites the existing pixels and re-uploads them. */
    void update(int width, int height, int[] argb) {
        // The existing image is written in place, not resized, so width and height must fit the
        // size passed to create.
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    /**
     * Only the registered id is released; the Tex should not be updated or drawn after this.
     */
    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
