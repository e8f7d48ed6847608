/*
 * Turns an int array of ARGB pixels into a game texture under a generated id, and can later
 * rewrite or release it. create copies the pixels into a new NativeImage and wraps it in a
 * DynamicTexture. It registers that texture through the TextureManager method that takes a
 * ResourceLocation and a Texture, found by reflection. It returns a Tex holding the id and a
 * RenderType built from it. update overwrites the same image in place, and release works from the
 * id alone.
 */
package obvino.obvino_sign.forge.mc1_15_2;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.NativeImage;
import net.minecraft.client.renderer.texture.Texture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.ResourceLocation;

/** ARGB 配列から作るダイナミックテクスチャ */
final class Tex {
    /**
     * Source of ids: incrementAndGet makes the first texture dynamic/1, and no id is handed out
     * twice in a run.
     */
    private static final AtomicInteger nextId = new AtomicInteger();
    final ResourceLocation id;
    final RenderType renderType;
    private final DynamicTexture texture;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderType.func_228658_l_(id);
    }

    /** ARGB 配列を NativeImage へ書き込む */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        // argb is read row-major and must hold at least width*height entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = argb[row + x];
                // ARGB → NativeImage が期待する ABGR
                int abgr = (pixel & 0xFF00FF00) | ((pixel & 0xFF) << 16) | ((pixel >> 16) & 0xFF);
                image.func_195700_a(x, y, abgr);
            }
        }
    }

    /**
     * Looked up by parameter types on the first create, then reused for every later one.
     */
    private static Method register;

    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        ResourceLocation id = new ResourceLocation("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture dynamic = new DynamicTexture(image);
        if (register == null) {
            register = Reflect.methodWithParameters(TextureManager.class, ResourceLocation.class, Texture.class);
        }
        Reflect.invoke(register, mc.func_110434_K(), id, dynamic);
        return new Tex(id, dynamic);
    }

    void update(int width, int height, int[] argb) {
        // Writes into the image the texture already holds, so width and height must fit the size
        // used in create.
        copy(texture.func_195414_e(), width, height, argb);
        texture.func_110564_a();
    }

    void release(Minecraft mc) {
        mc.func_110434_K().func_147645_c(id);
    }
}
