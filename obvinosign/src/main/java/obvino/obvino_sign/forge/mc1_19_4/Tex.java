/*
 * Turns an int array of ARGB pixels into a DynamicTexture and registers it with the client's
 * texture manager under a fresh obvino_sign:dynamic/N id. It keeps that id and a RenderType built
 * from it. create allocates and registers the texture, update rewrites the held image in place and
 * then calls m_117985_ on the texture, and release hands the id back to the texture manager.
 */
package obvino.obvino_sign.forge.mc1_19_4;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** 画像ごとの動的テクスチャ。 */
final class Tex {

    /**
     * Source of texture ids: incrementAndGet yields 1, 2, 3 and so on, so ids never repeat within
     * a run, even when textures are created from several threads.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture tex;
    final RenderType renderType;

    private Tex(final ResourceLocation id, final DynamicTexture tex) {
        this.id = id;
        this.tex = tex;
        this.renderType = RenderType.m_110497_(id);
    }

    /** ARGB の R と B を入れ替えて NativeImage の画素順へ書き込む。 */
    private static void copy(final NativeImage img, final int w, final int h, final int[] argb) {
        for (int y = 0; y < h; y++) {
            final int row = y * w;
            for (int x = 0; x < w; x++) {
                final int c = argb[row + x];
                // Keeps alpha and green and swaps the low and high bytes, so 0x80112233 becomes
                // 0x80332211. The array is read row by row with stride w, so it must hold at least
                // w*h entries.
                img.m_84988_(x, y, (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF));
            }
        }
    }

    static Tex create(final Minecraft mc, final int w, final int h, final int[] argb) {
        final NativeImage img = new NativeImage(w, h, false);
        copy(img, w, h, argb);
        final ResourceLocation id = new ResourceLocation("obvino_sign", "dynamic/" + NEXT.incrementAndGet());
        final DynamicTexture tex = new DynamicTexture(img);
        mc.m_91097_().m_118495_(id, tex);
        return new Tex(id, tex);
    }

    void update(final int w, final int h, final int[] argb) {
        // Writes into the image the texture already holds, so the image keeps the size it was
        // created with and only its pixels change.
        copy(tex.m_117991_(), w, h, argb);
        tex.m_117985_();
    }

    void release(final Minecraft mc) {
        mc.m_91097_().m_118513_(id);
    }
}
