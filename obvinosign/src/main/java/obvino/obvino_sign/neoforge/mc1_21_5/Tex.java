/*
 * Holds a dynamic texture registered under a unique id in the obvino_sign namespace, together with
 * a text render type built for that id. create copies ARGB pixels into a new NativeImage and
 * registers it with the texture manager. update overwrites those pixels and uploads them again,
 * and release unregisters the id.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

final class Tex {

    /**
     * The first id issued is dynamic/1; the atomic counter keeps ids distinct even across threads.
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
     * Pixels are row-major, indexed as y times width plus x; with width 4, pixel (1, 2) is entry
     * 9.
     */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++)
                image.setPixel(x, y, argb[row + x]);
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

    /**
     * Writes into the image made by create, so width and height must not exceed the size it was
     * created with.
     */
    void update(int width, int height, int[] argb) {
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }

}
