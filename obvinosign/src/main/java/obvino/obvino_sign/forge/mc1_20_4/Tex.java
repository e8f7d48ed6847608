package obvino.obvino_sign.forge.mc1_20_4;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** A UI image uploaded as a Minecraft dynamic texture. */
final class Tex {
    /**
     * Ids come from incrementAndGet, so they start at 1 and are never reused while the game runs.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = net.minecraft.client.renderer.RenderType.m_110497_(id);
    }

    /** Copies ARGB pixels into the image, swapping red and blue for its ABGR layout. */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            // argb is row-major with stride width, so it must hold at least width * height
            // entries.
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int c = argb[row + x];
                // Red and blue trade places while alpha and green stay put, e.g. 0x80112233
                // becomes 0x80332211.
                image.m_84988_(x, y, (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF));
            }
        }
    }

    /** Uploads ARGB pixels (rows top first, row-major) to a new dynamic texture. */
    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        // Gives locations such as "obvino_sign:dynamic/1", then "dynamic/2", one per created
        // texture.
        ResourceLocation id = new ResourceLocation("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(image);
        mc.m_91097_().m_118495_(id, texture);
        return new Tex(id, texture);
    }

    /**
     * Rewrites the pixels of the image made in create and uploads it again; width and height are
     * used as the bounds of both argb and the image.
     */
    void update(int width, int height, int[] argb) {
        copy(texture.m_117991_(), width, height, argb);
        texture.m_117985_();
    }

    /**
     * Releases the texture registered under id in create.
     */
    void release(Minecraft mc) {
        mc.m_91097_().m_118513_(id);
    }
}
