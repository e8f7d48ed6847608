/*
 * Creates, refills and frees one client texture built from an int array of ARGB pixels. create
 * copies the pixels into a new NativeImage, registers it in the texture manager under a fresh id
 * and builds the render type from that id; update rewrites that same image and uploads it again;
 * release drops it from the manager by id.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** One dynamic ARGB texture living in the texture manager. */
final class Tex {

    /**
     * Shared counter that gives each created texture a distinct path: dynamic/1, then dynamic/2,
     * and so on.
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

    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            // Pixels are row-major: with width 4, pixel (1, 2) is read from index 2 * 4 + 1 = 9,
            // so the array must hold at least width * height values.
            int row = y * width;
            for (int x = 0; x < width; x++) {
                image.setPixel(x, y, argb[row + x]);
            }
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    void update(int width, int height, int[] argb) {
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
