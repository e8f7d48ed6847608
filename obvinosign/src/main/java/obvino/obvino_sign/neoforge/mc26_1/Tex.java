/*
 * Holds a DynamicTexture registered under its own identifier, with a text render type bound to it
 * for the sign batches. create copies a row-major ARGB array into a new NativeImage and registers
 * it. update overwrites the same image's pixels and uploads them again, so w and h must fit the
 * size given to create. release unregisters the identifier.
 */
package obvino.obvino_sign.neoforge.mc26_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

final class Tex {
    /**
     * Shared counter, so identifiers run dynamic/1, dynamic/2 and so on, starting at 1.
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

    private static void copy(NativeImage native_, int w, int h, int[] argb) {
        // The array index is y * w + x, so with w = 4 the pixel at (1, 2) comes from index 9.
        for (var y = 0; y < h; y++) {
            var off = y * w;
            for (var x = 0; x < w; x++) native_.setPixel(x, y, argb[off + x]);
        }
    }

    static Tex create(Minecraft mc, int w, int h, int[] argb) {
        var native_ = new NativeImage(w, h, false);
        copy(native_, w, h, argb);
        var id = Identifier.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        var texture = new DynamicTexture(() -> "obvino_sign", native_);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    void update(int w, int h, int[] argb) {
        copy(texture.getPixels(), w, h, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
