/*
 * Wraps a GPU texture built from an ARGB int array. create fills a NativeImage, registers it with
 * the texture manager under a fresh id and prepares a text render type for it. update rewrites the
 * same image and uploads it again, and release unregisters the texture by id.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** クライアントの GPU テクスチャ。 */
final class Tex {
	/**
	 * Counter for texture ids; each create takes the next number, so ids are not reused while the
	 * game runs.
	 */
	private static final AtomicInteger ids = new AtomicInteger();

	final ResourceLocation id;
	final RenderType renderType;
	private final DynamicTexture texture;

	private Tex(ResourceLocation id, DynamicTexture texture) {
		this.id = id;
		this.texture = texture;
		this.renderType = RenderType.text(id);
	}

	private static void copy(NativeImage pixels, int width, int height, int[] argb) {
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				int pixel = argb[row + x];
				// NativeImage は ABGR で持つため、赤と青を入れ替える
				int rgba = (pixel & 0xFF00FF00) | ((pixel & 0xFF) << 16) | ((pixel >> 16) & 0xFF);
				pixels.setPixelRGBA(x, y, rgba);
			}
		}
	}

	static Tex create(Minecraft mc, int width, int height, int[] argb) {
		NativeImage pixels = new NativeImage(width, height, false);
		copy(pixels, width, height, argb);
		ResourceLocation id = new ResourceLocation("obvino_sign", "dynamic/" + ids.incrementAndGet());
		DynamicTexture texture = new DynamicTexture(pixels);
		mc.getTextureManager().register(id, texture);
		return new Tex(id, texture);
	}

	/**
	 * Writes into the image made by create, so width and height should not exceed the ones it was
	 * created with; argb needs width × height entries.
	 */
	void update(int width, int height, int[] argb) {
		copy(texture.getPixels(), width, height, argb);
		texture.upload();
	}

	void release(Minecraft mc) {
		mc.getTextureManager().release(id);
	}
}
