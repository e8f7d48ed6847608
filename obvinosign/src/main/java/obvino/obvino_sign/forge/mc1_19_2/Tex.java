/*
 * Keeps a game texture built from ARGB int pixels. create fills a new NativeImage, registers it
 * under a fresh obvino_sign:dynamic/N id and builds a render type for that id. update rewrites the
 * same image in place and re-uploads it. release removes the id from the texture manager. update
 * writes w by h pixels into the image made by create, so w and h should not exceed its size.
 */
package obvino.obvino_sign.forge.mc1_19_2;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * ARGB の int 画素から作る動的テクスチャ。
 */
final class Tex {
    /**
     * Shared by all instances so that each texture gets its own id; incrementAndGet runs before
     * use, so the first id ends in dynamic/1.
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

    private static void copy(NativeImage image, int w, int h, int[] argb) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                // NativeImage の画素は ABGR なので R と B を入れ替える。
                int c = argb[row + x];
                // Example: 0x80112233 becomes 0x80332211, since alpha and green stay put, 0x11
                // moves to the low byte and 0x33 moves to bits 16 to 23.
                image.m_84988_(x, y, (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF));
            }
        }
    }

    static Tex create(Minecraft mc, int w, int h, int[] argb) {
        NativeImage image = new NativeImage(w, h, false);
        copy(image, w, h, argb);
        ResourceLocation id = new ResourceLocation("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(image);
        mc.m_91097_().m_118495_(id, texture);
        return new Tex(id, texture);
    }

    void update(int w, int h, int[] argb) {
        copy(texture.m_117991_(), w, h, argb);
        texture.m_117985_();
    }

    void release(Minecraft mc) {
        mc.m_91097_().m_118513_(id);
    }
}
