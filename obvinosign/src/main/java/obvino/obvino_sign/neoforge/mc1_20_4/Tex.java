/*
 * Wraps a DynamicTexture registered with the texture manager so that ARGB pixel arrays can be
 * drawn as text-render-type quads. create allocates the image, fills it and registers it under a
 * fresh id. update rewrites that same image and uploads it again, and release unregisters the id.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** GPU 側のテキストテクスチャ。ARGB ピクセルを受け取り、R と B を入れ替えて NativeImage に書く。 */
final class Tex {
    /**
     * Shared counter for texture ids. The first texture gets "dynamic/1" and each later one the
     * next integer, so ids stay unique within the process.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    final RenderType renderType;

    private final DynamicTexture texture;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.text(id);
    }

    private static void copy(NativeImage image, int w, int h, int[] argb) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int v = argb[row + x];
                // Keeps alpha and green and swaps the red and blue bytes, so 0x80112233 becomes
                // 0x80332211. The array is read row-major, so it needs at least w*h entries.
                image.setPixelRGBA(x, y, (v & ~0x00FF00FF) | ((v & 0xFF) << 16) | ((v >> 16) & 0xFF));
            }
        }
    }

    static Tex create(Minecraft mc, int w, int h, int[] argb) {
        NativeImage img = new NativeImage(w, h, false);
        copy(img, w, h, argb);
        ResourceLocation id = new ResourceLocation("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(img);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    /**
     * Overwrites the image allocated in create and uploads it again; no new image or id is made.
     */
    void update(int w, int h, int[] argb) {
        copy(texture.getPixels(), w, h, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
