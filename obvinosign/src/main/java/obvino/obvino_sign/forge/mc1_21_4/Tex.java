/*
 * Holds one client texture built from an ARGB pixel array, registered under a fresh resource id,
 * together with the text render type that draws it. create() registers the texture, update()
 * rewrites its pixels and uploads them again, and release() removes it from the texture manager.
 */
package obvino.obvino_sign.forge.mc1_21_4;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * クライアントの動的テクスチャと、それを描く描画タイプ。
 */
final class Tex {

    /** テクスチャ名を一意にするための連番。 */
    private static final AtomicInteger nextId = new AtomicInteger();

    /**
     * Unique id under which the texture is registered and then looked up by blit and the render
     * type.
     */
    final ResourceLocation id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(final ResourceLocation id, final DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        // The render type is built once per texture and reused for every batch that uses this
        // texture.
        this.renderType = RenderType.text(id);
    }

    /** ARGB の画素列を描き込む。 */
    private static void copy(final NativeImage image, final int width, final int height, final int[] argb) {
        // Reads argb row by row at index y*width+x, so the array must hold at least width*height
        // entries; for width 4, pixel (1,2) comes from index 9.
        for (int y = 0; y < height; y++) {
            final int row = y * width;
            for (int x = 0; x < width; x++) {
                image.setPixel(x, y, argb[row + x]);
            }
        }
    }

    /** 画像を作ってテクスチャマネージャに登録する。 */
    static Tex create(final Minecraft mc, final int width, final int height, final int[] argb) {
        final NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        final ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "obvino_sign", "dynamic/" + nextId.incrementAndGet());
        final DynamicTexture texture = new DynamicTexture(image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    /** 画素を書き換えて GPU に送り直す。 */
    void update(final int width, final int height, final int[] argb) {
        // Writes into the image the texture already owns, so width and height must fit that
        // image's original size.
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    /** 不要になったテクスチャを解放する。 */
    void release(final Minecraft mc) {
        // Releases the texture by the id it was registered under.
        mc.getTextureManager().release(id);
    }
}
