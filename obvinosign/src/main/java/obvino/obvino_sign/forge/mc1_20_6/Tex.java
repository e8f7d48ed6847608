package obvino.obvino_sign.forge.mc1_20_6;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * One GPU texture holding a sign's image: the {@link DynamicTexture} with its
 * pixels and the registered location the quads reference.
 */
final class Tex {

    /**
     * Ids start at 1 and are never reused within a run, so each texture gets its own location.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    /** The registered location the quads bind. */
    final ResourceLocation id;

    private final DynamicTexture texture;

    /** Render type for this texture, created once. */
    final RenderType renderType;

    private Tex(ResourceLocation id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        // Built once here so batches can reach it through their texture without building it every
        // frame.
        renderType = RenderType.text(id);
    }

    /** ARGB → the {@code NativeImage} ABGR word order, written pixel by pixel. */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int p = argb[row + x];
                // Swaps the red and blue bytes, keeping alpha and green: 0xFF112233 becomes
                // 0xFF332211. argb must hold at least width times height entries.
                image.setPixelRGBA(x, y, (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF));
            }
        }
    }

    /** Create a registered texture holding the image. */
    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        ResourceLocation id = new ResourceLocation("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    /** Overwrite the existing pixels in place and upload them again. */
    void update(int width, int height, int[] argb) {
        // Width and height must fit inside the texture made by create, because the existing pixel
        // buffer is reused.
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    void release(Minecraft mc) {
        // After release, the quads must stop referencing this id.
        mc.getTextureManager().release(id);
    }
}
