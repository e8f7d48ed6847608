/*
 * Wraps one DynamicTexture registered with the texture manager under a fresh id, together with the
 * RenderType built once for that id. create copies an ARGB int array into a new NativeImage and
 * registers it. update rewrites that same image, so the id and render type stay in use across
 * updates. release unregisters the id. All pixel data passes through copy, which reorders the
 * colour channels.
 */
package obvino.obvino_sign.forge.mc1_18_2;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * One registered, mutable dynamic ARGB texture. {@link #update} uploads in
 * place; {@link #renderType} is immutable and cached for drawing.
 */
final class Tex {
    /**
     * Shared counter, so each created texture gets a distinct path; the first is dynamic/1.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.m_110497_(id);
    }

    /**
     * Swaps the red and blue bytes while keeping alpha and green, turning ARGB into the ABGR
     * layout NativeImage stores; 0xFF112233 becomes 0xFF332211. argb must hold at least width *
     * height values in row-major order.
     */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int py = 0; py < height; py++) {
            int row = py * width;
            for (int px = 0; px < width; px++) {
                int v = argb[row + px];
                image.m_84988_(px, py,
                        (v & 0xFF00FF00) | ((v & 0xFF) << 16) | ((v >> 16) & 0xFF));
            }
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);

        ResourceLocation id = new ResourceLocation("obvino_sign",
                "dynamic/" + nextId.incrementAndGet());
        DynamicTexture dynamicTexture = new DynamicTexture(image);
        mc.m_91097_().m_118495_(id, dynamicTexture);
        return new Tex(id, dynamicTexture);
    }

    void update(int width, int height, int[] argb) {
        // Writes into the existing image, so width and height must fit the size the texture was
        // created with; the texture object and id are reused, not recreated.
        copy(this.texture.m_117991_(), width, height, argb);
        this.texture.m_117985_();
    }

    void release(Minecraft mc) {
        mc.m_91097_().m_118513_(this.id);
    }
}
