/*
 * Wraps one texture built from an ARGB int array. create copies the pixels into a new image,
 * registers it with the texture manager under a fresh id, and builds a text render type for that
 * id. update rewrites the same image in place and uploads it again, and release unregisters the
 * id, so callers keep the Tex as a handle across these calls.
 */
package obvino.obvino_sign.forge.mc1_21_3;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** 動的テクスチャ1枚を包む。テクスチャ ID と、それを描く描画モードを持つ。 */
final class Tex {

    /**
     * Counter for texture paths; incrementAndGet makes the first id dynamic/1 and the next
     * dynamic/2, so ids do not repeat within a run.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.text(id);
    }

    /** ARGB の色配列を、行ごとに画像へ書き込む。 */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        // argb is row-major with a stride of width, so pixel (x, y) reads argb[y * width + x];
        // with width 4, pixel (1, 2) reads index 9, and the array must hold at least width *
        // height values.
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                image.setPixel(x, y, argb[row + x]);
            }
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    void update(int width, int height, int[] argb) {
        // Writes into the image the texture already owns, so width and height must fit the size
        // given to create.
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
