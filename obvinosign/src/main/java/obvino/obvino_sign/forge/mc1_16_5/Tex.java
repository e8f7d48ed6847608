/*
 * Wraps a dynamic texture built from an int pixel array and registered under a unique resource id,
 * with a render type fixed from that id. create converts and uploads the pixels, update overwrites
 * them in place and uploads again, and release unregisters the id.
 */
package obvino.obvino_sign.forge.mc1_16_5;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.NativeImage;
import net.minecraft.util.ResourceLocation;

/** ARGB ピクセル配列から DynamicTexture を生成・登録し、
その内容を更新するためのラッパー */
final class Tex {

    /**
     * Starts at 0 and is incremented before use, so ids run dynamic/1, dynamic/2 and onward.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType =RenderType.func_228658_l_(id);
    }

    /**
     * Reads argb row by row with a stride of width and swaps the red and blue bytes while keeping
     * alpha and green, so 0x80FF0000 becomes 0x800000FF; the mask after the shift removes any sign
     * extension.
     */
    private static void copy(
        NativeImage image, int width, int height, int[] argb
    ) {
        for(int y=0; y<height; y++) {
            int row = y * width;
            for(int x=0; x<width; x++) {
                int p = argb[row+x];
                int ag = p & 0xFF00FF00;
                int r = (p & 0xFF) << 16;
                int b = (p >> 16) & 0xFF;
                image.func_195700_a(x, y, ag | r | b);
            }
        }
    }

    /** Create and register textures */
    static Tex create(
        Minecraft mc, int width, int height, int[] argb
    ) {
        NativeImage img = new NativeImage(width, height, false);
        copy(img, width, height, argb);
        ResourceLocation id = new ResourceLocation(
            "obvino_sign",
            "dynamic/" + nextId.incrementAndGet()
        );
        DynamicTexture texture = new DynamicTexture(img);
        mc.func_110434_K().func_229263_a_(id, texture);
        return new Tex(id, texture);
    }

    /** Rewrites the pixels of this texture and uploads them again */
    void update(int width, int height, int[] argb) {
        // Writes into the image the texture already holds, so no new image or id is created.
        copy(texture.func_195414_e(), width, height, argb);
        texture.func_110564_a();
    }

    void release(Minecraft mc) {
        mc.func_110434_K().func_147645_c(id);
    }
}
