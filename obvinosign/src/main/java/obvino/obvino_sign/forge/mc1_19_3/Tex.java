/*
 * Wraps a dynamic texture registered with the texture manager under a generated id, together with
 * the render type the sign and item renderers draw with. create copies ARGB pixels into a new
 * image and registers it, update rewrites that same image and re-uploads it, and release
 * unregisters the id. update writes into the existing image, so its width and height must not
 * exceed the size given to create.
 */
package obvino.obvino_sign.forge.mc1_19_3;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

final class Tex {
    /**
     * Shared across instances so every texture gets a distinct id; the first one created is
     * dynamic/1.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    final RenderType renderType;
    private final DynamicTexture texture;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.m_110497_(id);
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

    void update(int width, int height, int[] argb) {
        copy(texture.m_117991_(), width, height, argb);
        texture.m_117985_();
    }

    void release(Minecraft mc) {
        mc.m_91097_().m_118513_(id);
    }

    /**
     * argb is read row-major and must hold at least width * height entries.
     */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                // For example, 0xFF112233 becomes 0xFF332211: alpha and green stay in place while
                // red and blue swap.
                int a = argb[row + x];
                // MarumaSign pixels are ARGB; NativeImage components are ABGR.
                image.m_84988_(x, y, (a & 0xFF00FF00) | ((a & 0xFF) << 16) | ((a >> 16) & 0xFF));
            }
        }
    }
}
