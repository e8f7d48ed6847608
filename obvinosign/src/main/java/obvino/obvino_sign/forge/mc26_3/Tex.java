/*
 * Builds a texture from an ARGB pixel array and registers it with the texture manager under a
 * fresh identifier. It also keeps the text render type that sign batches are drawn with. update
 * rewrites the pixels in place and re-uploads them; release unregisters the identifier.
 */
package obvino.obvino_sign.forge.mc26_3;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** A registered dynamic texture and its text render type. */
final class Tex {
  /**
   * A shared counter, so each texture gets its own path: dynamic/1 first, then dynamic/2.
   */
  private static final AtomicInteger nextId = new AtomicInteger();

  final Identifier id;
  private final DynamicTexture texture;
  final RenderType renderType;

  private Tex(final Identifier id, final DynamicTexture texture) {
    this.id = id;
    this.texture = texture;
    this.renderType = RenderTypes.text(id);
  }

  /**
   * argb is read row by row with a stride of width, so it needs at least width times height
   * entries; pixel (2,1) of a 4-wide image is argb[6].
   */
  private static void copy(final NativeImage image, final int width, final int height, final int[] argb) {
    for (int y = 0; y < height; y++) {
      final int row = y * width;
      for (int x = 0; x < width; x++) {
        image.setPixel(x,y,argb[row + x]);
      }
    }
  }

  /** Registers a new dynamic texture filled with the given pixels. */
  static Tex create(final Minecraft mc, final int width, final int height, final int[] argb) {
    // copy writes every pixel right after this, so the buffer's starting contents don't matter.
    final NativeImage image = new NativeImage(width,height,false);
    copy(image,width,height,argb);
    final Identifier id = Identifier.fromNamespaceAndPath("obvino_sign",
        "dynamic/" + nextId.incrementAndGet());
    final DynamicTexture texture =
        new DynamicTexture(() -> "obvino_sign",image);
    mc.getTextureManager().register(id,texture);
    return new Tex(id,texture);
  }

  void update(final int width, final int height, final int[] argb) {
    // Writes into the texture's existing image, so width and height must fit the size it was
    // created with; upload then sends the result to the GPU.
    copy(this.texture.getPixels(),width,height,argb);
    this.texture.upload();
  }

  void release(final Minecraft mc) {
    mc.getTextureManager().release(this.id);
  }
}
