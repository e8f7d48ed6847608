/*
 * Wraps a DynamicTexture registered in the texture manager under a generated id, and exposes a
 * text render type for drawing it. create builds the texture from an ARGB int array, update
 * rewrites and re-uploads its pixels, and release unregisters it.
 */
package obvino.obvino_sign.forge.mc1_21_11;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * DynamicTextureラッパ。TextureManagerに登録し、テキスト用レンダータイプで描画する。
 */
final class Tex {
    /**
     * Incremented on each create, so the ids run dynamic/1, dynamic/2 and so on, and no two
     * textures share one.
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

    /**
     * argb is row-major with at least width*height entries: with width 4, pixel (1, 2) comes from
     * index 9.
     */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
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

    /**
     * The existing pixel buffer is reused, so width and height are expected to match the values
     * given to create.
     */
    void update(int width, int height, int[] argb) {
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
