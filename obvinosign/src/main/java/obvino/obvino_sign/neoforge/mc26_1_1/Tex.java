/*
 * Owns one GPU texture that is built from an ARGB int array. create copies the pixels into a
 * NativeImage, registers it under a fresh id and binds a text render type to that id. update
 * rewrites the same image in place and uploads it again. release unregisters the id from the
 * texture manager. After release, the Tex and its renderType must not be drawn again.
 */
package obvino.obvino_sign.neoforge.mc26_1_1;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * A dynamic GPU texture, owned by the loader side.
 */
final class Tex {

    /**
     * Shared counter for texture paths; incrementAndGet makes the first path dynamic/1, the next
     * dynamic/2, and so on, so ids are never reused within a run.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final Identifier id;

    private final DynamicTexture texture;

    /** Text render type bound to this texture. */
    final RenderType renderType;

    /**
     * The render type is built once from the id here, so every draw with renderType samples this
     * texture.
     */
    private Tex(Identifier id, DynamicTexture texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = RenderTypes.text(id);
    }

    /**
     * Reads argb in row-major order, so the pixel at (u, v) is argb[v * width + u]. For width 4,
     * pixel (1, 2) comes from index 9. argb must hold at least width * height entries.
     */
    private static void copy(NativeImage image, int width, int height, int[] argb) {
        for (int v = 0; v < height; v++) {
            int row = v * width;
            for (int u = 0; u < width; u++) {
                image.setPixel(u, v, argb[row + u]);
            }
        }
    }

    /**
     * The image is filled before it is registered, so the first upload already holds the pixels.
     */
    static Tex create(Minecraft mc, int width, int height, int[] argb) {
        NativeImage image = new NativeImage(width, height, false);
        copy(image, width, height, argb);
        Identifier id = Identifier
                .fromNamespaceAndPath("obvino_sign",
                        "dynamic/" + nextId.incrementAndGet());
        DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
        mc.getTextureManager().register(id, texture);
        return new Tex(id, texture);
    }

    /**
     * Writes into the image that create allocated, so width and height must not exceed that
     * image's size; a resize needs a new Tex.
     */
    void update(int width, int height, int[] argb) {
        copy(texture.getPixels(), width, height, argb);
        texture.upload();
    }

    /**
     * Only the id is unregistered here; this Tex object is not usable afterwards.
     */
    void release(Minecraft mc) {
        mc.getTextureManager().release(id);
    }
}
