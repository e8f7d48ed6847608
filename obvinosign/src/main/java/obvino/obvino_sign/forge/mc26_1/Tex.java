/*
 * Holds a NativeImage-backed DynamicTexture that is registered under a fresh obvino_sign dynamic
 * id, with a text render type built from that id. create copies the initial pixels and registers
 * the texture, update rewrites the pixels and uploads them again, and release unregisters the id.
 */
package obvino.obvino_sign.forge.mc26_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** Dynamic texture upload with a text render type. */
final class Tex {
    /**
     * An atomic counter gives each created texture a distinct path, even when textures are created
     * from several threads.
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
     * pixels is row-major with a row stride of w, so it must hold at least w times h entries.
     */
    private static void copy(NativeImage image, int w, int h, int[] pixels) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                image.setPixel(x, y, pixels[row + x]);
            }
        }
    }

    static Tex create(Minecraft mc, int w, int h, int[] pixels) {
        NativeImage image = new NativeImage(w, h, false);
        copy(image, w, h, pixels);
        Identifier id = Identifier.fromNamespaceAndPath(
                "obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    void update(int w, int h, int[] pixels) {
        // This writes into the image made by create, so w and h must not exceed the size given
        // there.
        copy(texture.getPixels(), w, h, pixels);
        texture.upload();
    }

    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
