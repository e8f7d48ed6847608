/*
 * Wraps a row-major ARGB pixel array as a registered dynamic texture under a fresh identifier,
 * keeping the text render type used by sign batches and the identifier used by the screen's blit.
 * update rewrites and re-uploads the same texture, and release unregisters the identifier.
 */
package obvino.obvino_sign.forge.mc26_2;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** A GPU texture wrapped by both the world render pipeline and the 2D draw API. */
final class Tex {
    /**
     * Source of unique texture paths; incrementAndGet makes the first path dynamic/1 and never
     * repeats a number across threads.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final Identifier id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(Identifier id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderTypes.text(id);
    }

    /**
     * Reads argb in row-major order, so pixel (x, y) comes from index y*width + x; the array needs
     * at least width*height entries, e.g. 8 for a 4x2 image.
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
        Identifier id = Identifier.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    /** Copies the pixels into the existing texture and uploads it in place. */
    void update(int width, int height, int[] argb) {
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
