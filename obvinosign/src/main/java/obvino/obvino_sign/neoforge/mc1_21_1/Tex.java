/*
 * Turns ARGB pixel arrays into a dynamic texture registered with the texture manager, together
 * with the text render type that draws it. create copies the pixels into a new native image under
 * a fresh id, update rewrites and reuploads that same image, and release drops the registration.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * core 側で描いた ARGB 配列を Minecraft のテクスチャとして登録し、更新する。
 */
final class Tex {

    /**
     * incrementAndGet makes the first path dynamic/1, and every later Tex gets a new path.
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

    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (var y = 0; y < height; y++) {
            var row = y * width;
            for (var x = 0; x < width; x++) {
                // Pixels are read row by row, so argb must hold at least width times height
                // values.
                var color = argb[row + x];
                // ARGB の R と B を入れ替えて NativeImage の並びにする
                image.setPixelRGBA(x, y, color & ~0xff00ff | (color & 0xff) << 16 | color >> 16 & 0xff);
            }
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        var image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        var id = ResourceLocation.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        var texture = new DynamicTexture(image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    /**
     * Writes into the existing image, so width and height must not exceed those given to create.
     */
    void update(int width, int height, int[] argb) {
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
