/*
 * Holds one GPU texture built from an ARGB int array. create copies the pixels into a new
 * NativeImage, registers it with the texture manager under a fresh id, and caches a text render
 * type for that id. update rewrites that same image in place and uploads it. release unregisters
 * the id.
 */
package obvino.obvino_sign.forge.mc26_1_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

// MarumaSignが作った動的テクスチャ。ARGB画素をゲームの DynamicTexture に橋渡しするだけの薄い箱。
final class Tex {
    /**
     * One counter is shared by all instances, so each created texture gets a distinct path such as
     * dynamic/1 or dynamic/2. It starts at 0, and incrementAndGet yields 1 first.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final Identifier id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(Identifier id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderTypes.text(id);
    }

    // ARGB配列を1枚の NativeImage に敷き写す。新規生成と再アップロードで共有する。
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        // argb is read row-major at index y*width+x, so it needs at least width*height entries;
        // for width 4, pixel (1,2) reads argb[9].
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
        Identifier id = Identifier.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    // プラットフォームの ARGB バッファを1枚の GPU テクスチャに写す。
    void update(int width, int height, int[] argb) {
        // This reuses the image made in create, so width and height are expected to fit that
        // original size. upload then pushes the changed pixels to the GPU.
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
