package obvino.obvino_sign.adapter;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Dynamic texture handle. The pixels are registered through {@code TextureManager.register}
 * as a {@link DynamicTexture} under a generated id, which is kept so the texture can be
 * updated and released.
 */
final class Tex {

    /**
     * Ids start at 1 and stay unique across threads.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final Identifier id;
    /** Dynamic wrapper kept so pixels can be re-uploaded while registered. */
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(Identifier id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        // The render type is bound to this id, so updated pixels show through the same type.
        this.renderType = RenderTypes.text(id);
    }

    /** Copy the pixels row by row into the image. */
    private static void copy(NativeImage image, int width, int height, int[] argbPixels) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                image.setPixel(x, y, argbPixels[row + x]);
            }
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] argbPixels) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argbPixels);
        // The first texture gets "dynamic/1".
        Identifier id = Identifier.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    void update(int width, int height, int[] argbPixels) {
        // Writes into the registered image, so sizes must fit the original; upload then pushes the
        // pixels.
        copy(texture.getPixels(), width, height, argbPixels);
        texture.upload();
    }

    void release(Minecraft mc) {
        // After release the id is no longer registered and this handle should not be drawn.
        mc.getTextureManager().release(id);
    }
}
