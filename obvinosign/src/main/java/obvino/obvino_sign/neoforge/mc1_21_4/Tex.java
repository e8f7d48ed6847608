/*
 * Turns ARGB pixel arrays into registered dynamic textures, each paired with a text render type
 * used for sign quads. create copies the pixels into a new NativeImage, registers it under
 * obvino_sign:dynamic/N and returns the handle. update rewrites that same image and uploads it
 * again, and release unregisters it by its id.
 */
package obvino.obvino_sign.neoforge.mc1_21_4;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * DynamicTextureとRenderTypeを束ねたハンドル。
 */
final class Tex {
  /**
   * incrementAndGet yields 1, 2, 3, … so every created texture gets a distinct path.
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

  /**
   * argb is row-major and must hold width*height values: with width 4, pixel (1,2) comes from
   * index 2*4+1 = 9.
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
    ResourceLocation id = ResourceLocation.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
    DynamicTexture texture = new DynamicTexture(image);
    mc.getTextureManager().register(id, texture);
    return new Tex(id, texture);
  }

  /**
   * Pixels go into the image given to create, so width and height must fit within the size it was
   * created with.
   */
  void update(int width, int height, int[] argb) {
    copy(texture.getPixels(), width, height, argb);
    texture.upload();
  }

  void release(Minecraft mc) {
    mc.getTextureManager().release(id);
  }
}
