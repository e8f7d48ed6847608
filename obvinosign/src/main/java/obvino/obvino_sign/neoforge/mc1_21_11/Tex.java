/*
 * Wraps one dynamic texture built from an ARGB pixel array, registered under its own identifier
 * with a text render type used for drawing. create builds and registers it, update rewrites the
 * pixels in place and re-uploads them, and release unregisters the identifier through the texture
 * manager.
 */
package obvino.obvino_sign.neoforge.mc1_21_11;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

final class Tex {
    /**
     * Shared counter for identifiers: the first texture gets "dynamic/1", and incrementAndGet
     * gives every later one a distinct number.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final Identifier id;
    /** 更新は 1 回の upload（pixels はライブ参照で毎回取得）。 */
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(Identifier id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderTypes.text(id);
    }

    /**
     * argb is row-major with stride w, so pixel x=1, y=2 of an image 4 wide is argb[9]; the array
     * must hold at least w * h values.
     */
    private static void copy(NativeImage image, int w, int h, int[] argb) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                image.setPixel(x, y, argb[row + x]);
            }
        }
    }

    static Tex create(Minecraft mc, int w, int h, int[] argb) {
        // テクスチャごとに個別の NativeImage + DynamicTexture を登録する
        NativeImage image = new NativeImage(w, h, false);
        copy(image, w, h, argb);
        Identifier id = Identifier.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    void update(int w, int h, int[] argb) {
        // Writes into the texture's existing pixel buffer, so w and h must not exceed the size
        // passed to create.
        copy(texture.getPixels(), w, h, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id); // DynamicTexture#close() も呼ばれ GPU 資源も解放
    }
}
