/*
 * Holds one image uploaded as a dynamic texture. create copies ARGB pixels into a new NativeImage,
 * registers it with the texture manager under a fresh id, and builds a text render type for that
 * id. update rewrites the same pixel buffer and uploads it again, and release unregisters the id.
 */
package obvino.obvino_sign.forge.mc1_21_10;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

// 動的テクスチャの実体。TextureManager に登録した DynamicTexture とその ID を持つ
final class Tex {
	/**
	 * One counter serves all instances, and incrementAndGet keeps ids distinct even across
	 * threads; the first texture is dynamic/1.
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

	/** MarumaSign の ARGB 行優先データを NativeImage に写す */
	private static void copy(NativeImage image, int getWidth, int getHeight, int[] argb) {
		for (int y = 0; y < getHeight; y++) {
			// The input is row-major, so pixel (x, y) comes from index y * width + x; with width
			// 4, pixel (1, 2) reads index 9.
			int row = y * getWidth;
			for (int x = 0; x < getWidth; x++)
				image.setPixel(x, y, argb[row + x]);
		}
	}

	static Tex create(Minecraft mc, int getWidth, int getHeight, int[] argb) {
		NativeImage image = new NativeImage(getWidth, getHeight, false);
		copy(image, getWidth, getHeight, argb);
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
		DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
		mc.getTextureManager().register(id, texture);
		return new Tex(id, texture);
	}

	void update(int getWidth, int getHeight, int[] argb) {
		// Writes into the buffer made by create, so the sizes passed here should match the ones
		// given there.
		copy(texture.getPixels(), getWidth, getHeight, argb);
		texture.upload();
	}

	void release(Minecraft mc) {
		mc.getTextureManager().release(id);
	}
}
