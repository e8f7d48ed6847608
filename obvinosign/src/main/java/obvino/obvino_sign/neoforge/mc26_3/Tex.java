/*
 * Wraps a DynamicTexture that is registered with the texture manager under a generated identifier,
 * plus a text render type over it that batch rendering uses as its draw layer. create fills a new
 * NativeImage from an ARGB array and registers it. update rewrites that same image in place and
 * re-uploads it, and release unregisters the identifier.
 */
package obvino.obvino_sign.neoforge.mc26_3;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** A GPU texture backed by a NativeImage we own. */
final class Tex {
    /**
     * Gives each texture a distinct path across threads; incrementAndGet makes the first one
     * dynamic/1.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final Identifier id;
    /** Text render layer over this texture, for custom geometry draw calls. */
    final RenderType renderType;
    private final DynamicTexture texture;

    private Tex(Identifier id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderTypes.text(id);
    }

    /**
     * argb is row-major with width w, so pixel (1, 2) in a 4-wide image is index 9; it must hold
     * at least w times h values.
     */
    private static void copy(NativeImage image, int w, int h, int[] argb) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                image.setPixel(x, y, argb[row + x]);
            }
        }
    }

    static Tex create(Minecraft mc, int w, int h, int[] argb) {
        NativeImage nativeImage = new NativeImage(w, h, false);
        copy(nativeImage, w, h, argb);
        Identifier id = Identifier.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", nativeImage);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    /** Copies new pixels into the backing image and re-uploads it. */
    void update(int w, int h, int[] argb) {
        // Writes into the existing image without resizing it, so w and h must fit within the size
        // given to create.
        copy(texture.getPixels(), w, h, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
