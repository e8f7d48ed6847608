/*
 * Owns one dynamic texture built from an ARGB pixel array: create copies the pixels into a new
 * image, registers it under a fresh id and builds a render type for that id, update rewrites the
 * same image in place, and release unregisters the id. Pixels are read row-major, so argb must
 * hold at least width × height entries.
 */
package obvino.obvino_sign.forge.mc1_17_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

final class Tex {

    /**
     * Shared counter for id suffixes; incrementAndGet makes the first id dynamic/1 and keeps ids
     * distinct across threads.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        // Computed once from id, so the render type stays tied to this texture's registration.
        this.renderType = RenderType.m_110497_(id);
    }

    // Converts ARGB pixels to the ABGR layout used by NativeImage (swaps red and blue).
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int p = argb[row + x];
                // Example: 0xFF112233 keeps 0xFF002200, moves 0x33 up to give 0x330000 and 0x11
                // down, giving 0xFF332211; masking after the shift keeps the alpha sign bit out of
                // the low byte.
                image.m_84988_(x, y, ((p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF)));
            }
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        ResourceLocation id = new ResourceLocation("obvino_sign",
                "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(image);
        mc.m_91097_().m_118495_(id, texture);
        return new Tex(id, texture);
    }

    /**
     * Writes into the image made by create instead of allocating a new one, so width and height
     * are expected to match those passed there; m_117985_ is then called on the texture once the
     * pixels have changed.
     */
    void update(int width, int height, int[] argb) {
        copy(texture.m_117991_(), width, height, argb);
        texture.m_117985_();
    }

    void release(Minecraft mc) {
        mc.m_91097_().m_118513_(id);
    }
}
