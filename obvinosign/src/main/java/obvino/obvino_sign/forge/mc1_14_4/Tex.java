/*
 * Wraps a DynamicTexture registered with the texture manager under a generated name,
 * obvino_sign:dynamic/N. The counter is atomic and starts at 1, so each create in a run gets a
 * distinct N. create fills a new NativeImage from ARGB pixels and registers it, update rewrites
 * that same image and uploads it, and release unregisters it by its id.
 */
package obvino.obvino_sign.forge.mc1_14_4;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.NativeImage;
import net.minecraft.util.ResourceLocation;

/**
 * 1.14.4側のテクスチャの実体 (DynamicTexture) と、その登録名。
 */
final class Tex {
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture texture;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
    }

    /**
     * argb is row-major and must hold at least width × height entries; pixel (x, y) is read at y ×
     * width + x.
     */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int c = argb[row + x]; // 0xAARRGGBBで来る
                // Alpha and green stay put while red and blue swap; for example, 0x80112233
                // becomes 0x80332211. The 0xFF mask removes the sign bits that the arithmetic
                // shift pulls in.
                image.func_195700_a(x, y, (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF)); // →0xAABBGGRR (LE)
            }
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        ResourceLocation id = new ResourceLocation("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(image);
        mc.func_110434_K().func_110579_a(id, texture);
        return new Tex(id, texture);
    }

    void update(int width, int height, int[] argb) {
        // The existing image is reused and not resized, so width and height must fit the size
        // given to create.
        copy(texture.func_195414_e(), width, height, argb);
        texture.func_110564_a(); // GLテクスチャへアップロード
    }

    void release(Minecraft mc) {
        mc.func_110434_K().func_147645_c(id);
    }
}
