/*
 * Wraps a dynamic texture registered under a unique resource id, together with the render type
 * built from that id. create converts an ARGB int array into a new image, registers it with the
 * texture manager and returns the handle. update rewrites that same image in place and uploads it
 * again; release unregisters it by id. Ids come from an atomic counter, so concurrent creates
 * still get distinct names.
 */
package obvino.obvino_sign.forge.mc1_16_1;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.NativeImage;
import net.minecraft.util.ResourceLocation;

/** The texture handle behind {@link obvino.obvino_sign.core.Platform#createTexture}. */
final class Tex {
    private static final AtomicInteger nextId = new AtomicInteger();

    final ResourceLocation id;
    private final DynamicTexture texture;
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.func_228658_l_(id);
    }

    /**
     * Row-major copy that swaps red and blue while keeping alpha and green, e.g. 0xFF112233
     * becomes 0xFF332211; argb must hold at least width * height entries.
     */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int c = argb[row + x];
                image.func_195700_a(x, y, (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF));
            }
        }
    }

    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        ResourceLocation id = new ResourceLocation("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(image);
        mc.func_110434_K().func_229263_a_(id, texture);
        return new Tex(id, texture);
    }

    /**
     * Writes into the image made by create, so width and height must not exceed that image's size;
     * func_110564_a then pushes the changed pixels to the texture.
     */
    void update(int width, int height, int[] argb) {
        copy(texture.func_195414_e(), width, height, argb);
        texture.func_110564_a();
    }

    void release(Minecraft mc) {
        mc.func_110434_K().func_147645_c(id);
    }
}
