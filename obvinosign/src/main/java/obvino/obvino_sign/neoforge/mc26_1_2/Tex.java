/*
 * Holds a DynamicTexture built from an ARGB int array and registered with the texture manager,
 * plus a RenderTypes.text render type for drawing it. create allocates the image, copies the
 * pixels and registers it under a fresh id; update rewrites the same pixels and uploads them
 * again; release unregisters the id.
 */
package obvino.obvino_sign.neoforge.mc26_1_2;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

final class Tex {
    /**
     * This counter gives every texture id a distinct path: dynamic/1, dynamic/2 and so on.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final Identifier id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(Identifier id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        renderType = RenderTypes.text(id);
    }

    /**
     * argb is row-major and needs at least w*h entries; with w equal to 4, pixel (1, 2) is read
     * from argb[9].
     */
    private static void copy(NativeImage image, int w, int h, int[] argb) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) image.setPixel(x, y, argb[row + x]);
        }
    }

    static Tex create(Minecraft mc, int w, int h, int[] argb) {
        NativeImage image = new NativeImage(w, h, false);
        copy(image, w, h, argb);
        Identifier id = Identifier.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    /**
     * update writes into the existing pixel buffer, so w and h must fit the size the texture was
     * created with; upload then sends the pixels to the GPU.
     */
    void update(int w, int h, int[] argb) {
        copy(texture.getPixels(), w, h, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
