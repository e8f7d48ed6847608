/*
 * Wraps a dynamic texture built from an ARGB pixel array. create copies the pixels into a new
 * NativeImage, registers it under a fresh id and keeps a text render type for it. update rewrites
 * and re-uploads that same image, and release drops the id from the texture manager.
 */
package obvino.obvino_sign.forge.mc26_1_2;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** One in-game texture built from a frame's pixels. */
final class Tex {
    /**
     * incrementAndGet makes the first id dynamic/1 and gives each texture, across threads too, its
     * own path.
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

    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            // argb is row-major, so pixel (x, y) sits at y * width + x and the array needs at
            // least width * height entries.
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

    /** Re-uploads a frame whose size did not change. */
    void update(int width, int height, int[] argb) {
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
