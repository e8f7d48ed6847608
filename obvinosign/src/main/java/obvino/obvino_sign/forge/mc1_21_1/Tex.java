/*
 * Holds a DynamicTexture created from an ARGB int array and registered under a fresh obvino_sign
 * dynamic id. It is drawn through a text render type. create converts the pixels, registers the
 * texture and builds the render type. update rewrites the same image in place and re-uploads it.
 * release unregisters the id.
 */
package obvino.obvino_sign.forge.mc1_21_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * 看板・UI 用の動的テクスチャ。
 */
final class Tex {

    /**
     * incrementAndGet runs before first use, so ids start at 1, and the atomic counter gives
     * distinct ids even if create runs on several threads.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.text(id); // 文字描画と同じ透過付きレンダータイプ
    }

    /** ARGB を NativeImage の ABGR に並べ替える (R と B を入れ替え)。 */
    private static void copy(NativeImage img, int w, int h, int[] argb) {
        // argb is row-major with stride w, so it must hold at least w * h entries.
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int v = argb[row + x];
                // Keeps alpha and green and swaps red with blue: 0xFF112233 becomes 0xFF332211.
                // The mask after the shift removes any sign extension from the alpha bit.
                img.setPixelRGBA(x, y, (v & 0xFF00FF00) | ((v & 0xFF) << 16) | ((v >> 16) & 0xFF));
            }
        }
    }

    static Tex create(Minecraft mc, int w, int h, int[] argb) {
        NativeImage img = new NativeImage(w, h, false);
        copy(img, w, h, argb);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(img);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    /** 同じサイズのまま画素を書き換えて再アップロードする。 */
    void update(int w, int h, int[] argb) {
        // The image is rewritten in place, so w and h must match the size that create was given.
        copy(texture.getPixels(), w, h, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        // Unregisters the id from the texture manager; the Tex should not be drawn afterwards.
        mc.getTextureManager().release(id);
    }
}
