package obvino.obvino_sign.neoforge.mc26_2;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** One registered dynamic texture plus its reusable text-pipeline render type. */
final class Tex {
	/**
	 * Texture ids count up from 1 and are never reused, even after release.
	 */
	private static final AtomicInteger nextId = new AtomicInteger();

	/** Draw handle for GUI blits and custom geometry. */
	final Identifier id;
	private final DynamicTexture texture;
	final RenderType renderType;

	private Tex(Identifier id, DynamicTexture texture) {
		this.id = id;
		this.texture = texture;
		// The render type is built once and shared by every batch that draws this texture.
		this.renderType = RenderTypes.text(id);
	}

	/**
	 * Pixels are row-major, at index y*width+x, and must hold at least width*height entries. With
	 * width 4, (1,2) is index 9.
	 */
	private static void copy(NativeImage image, int width, int height, int[] pixels) {
		for (int y = 0; y < height; y++) {
			int base = y * width;
			for (int x = 0; x < width; x++) image.setPixel(x, y, pixels[base + x]);
		}
	}

	/** Registers a new texture from packed ARGB pixels and returns its handle. */
	static Tex create(Minecraft mc, int width, int height, int[] pixels) {
		NativeImage image = new NativeImage(width, height, false);
		copy(image, width, height, pixels);
		Identifier id = Identifier.fromNamespaceAndPath("obvino_sign", "dynamic/" + nextId.incrementAndGet());
		DynamicTexture texture = new DynamicTexture(() -> "obvino_sign", image);
		mc.getTextureManager().register(id, texture);
		return new Tex(id, texture);
	}

	/** Uploads fresh pixels to the same-sized texture (in place, no reallocation). */
	void update(int width, int height, int[] pixels) {
		copy(texture.getPixels(), width, height, pixels);
		texture.upload();
	}

	/** Unregisters the texture; the handle must not be drawn afterward. */
	void release(Minecraft mc) {
		// renderType still names the released id and must not be submitted afterward.
		mc.getTextureManager().release(id);
	}
}
