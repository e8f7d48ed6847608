package obvino.obvino_sign.forge.mc1_20_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * A registered dynamic texture, kept together with the {@link RenderType} built on it.
 */
final class Tex {

    /**
     * Incremented atomically, so every texture id is unique for the process; the first one is 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture texture;

    /**
     * Built once per texture, so the same instance is used every frame.
     */
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.m_110497_(id);
    }

    /**
     * Copies ARGB pixels into the image, swapping the red and blue channels.
     */
    private static void copy(NativeImage out, int width, int height, int[] argb) {
        // argb is row-major and must hold at least width*height values.
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int c = argb[row + x];
                out.m_84988_(x, y,
                        (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF));
            }
        }
    }

    /**
     * Uploads the first image and registers it in the game's texture manager.
     */
    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage out = new NativeImage(width, height, false);
        copy(out, width, height, argb);

        ResourceLocation id = new ResourceLocation("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(out);
        mc.m_91097_().m_118495_(id, texture);
        return new Tex(id, texture);
    }

    /**
     * Replaces the GPU copy in place, so the id — and the {@link RenderType} built on it —
     * stays the same.
     */
    void update(int width, int height, int[] argb) {
        // width and height must match the size the texture was created with, because pixels are
        // written into the existing image.
        copy(texture.m_117991_(), width, height, argb);
        texture.m_117985_();
    }

    /**
     * Unregisters the texture from the game's texture manager.
     */
    void release(Minecraft mc) {
        // Once released, the id must no longer be drawn.
        mc.m_91097_().m_118513_(id);
    }
}
