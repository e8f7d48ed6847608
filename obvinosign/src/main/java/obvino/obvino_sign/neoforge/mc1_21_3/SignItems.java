/*
 * Draws standing sign items that carry saved text as their text image. install, called every tick,
 * reflectively replaces the item renderer's model shaper and no-level block entity renderer with
 * wrappers, each only when not already wrapped. For items that find resolves to an image, the
 * Shaper hands out a built-in model so drawing reaches the Renderer, which emits the image
 * batches; every other item goes to the wrapped originals. find rebuilds the eight sign lines from
 * the item's block entity tag and asks the core for the image.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BuiltInModel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.StandingSignBlock;

final class SignItems {
	private SignItems() {
	}

	/**
	 * Both fields are looked up together on the first install and then reused.
	 */
	private static Field shaperField;
	private static Field rendererField;

	static void install(Minecraft mc) {
		ItemRenderer itemRenderer = mc.getItemRenderer();
		if (itemRenderer == null) {
			return;
		}
		if (rendererField == null) {
			rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
			shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
		}
		BlockEntityWithoutLevelRenderer renderer = (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField,
				itemRenderer);
		// The instanceof check stops a second wrap on later ticks; a null renderer is left alone.
		if (renderer != null && !(renderer instanceof Renderer)) {
			Reflect.set(rendererField, itemRenderer, new Renderer(renderer, mc));
		}
		ItemModelShaper shaper = (ItemModelShaper) Reflect.get(shaperField, itemRenderer);
		if (shaper != null && !(shaper instanceof Shaper)) {
			Reflect.set(shaperField, itemRenderer, new Shaper(shaper, mc));
		}
	}

	/**
	 * 立て看板アイテムに保存された文字から画像を返す。それ以外は {@code null}。
	 */
	static SignImage find(ItemStack stack) {
		net.minecraft.world.item.Item item = stack.getItem();
		// Any item that is not a standing sign block item has no image.
		if (!(item instanceof BlockItem) || !(((BlockItem) item).getBlock() instanceof StandingSignBlock)) {
			return null;
		}
		CompoundTag tag = SignItemData.blockEntityTag(stack);
		if (tag == null) {
			return null;
		}
		// Slots 0 to 3 hold the front and 4 to 7 the back. Without front_text the older Text1 to
		// Text4 keys fill only the front, and any missing entry stays null.
		String[] lines = new String[8];
		if (tag.contains("front_text")) {
			readLines(tag.getCompound("front_text"), lines, 0);
			readLines(tag.getCompound("back_text"), lines, 4);
		} else {
			for (int i = 0; i < 4; i++) {
				lines[i] = tag.getString("Text" + (i + 1));
			}
		}
		return MarumaSign.itemSign(lines);
	}

	private static void readLines(CompoundTag text, String[] lines, int offset) {
		// 8 is the NBT string tag id, so only a list of strings is read.
		net.minecraft.nbt.ListTag messages = text.getList("messages", 8);
		// Reads at most four lines; a shorter list leaves the rest null.
		for (int i = 0; i < 4 && i < messages.size(); i++) {
			lines[offset + i] = messages.getString(i);
		}
	}

	/**
	 * 看板アイテムモデルを、文字を描く組み込みモデルへ差し替えるラッパー。
	 */
	private static final class Shaper extends ItemModelShaper {
		private final ItemModelShaper delegate;
		/**
		 * Keyed by identity, so each original model gets one built-in copy, reused until
		 * invalidateCache clears it.
		 */
		private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

		Shaper(ItemModelShaper delegate, Minecraft mc) {
			super(mc.getModelManager());
			this.delegate = delegate;
		}

		@Override
		public BakedModel getItemModel(ItemStack stack) {
			BakedModel model = delegate.getItemModel(stack);
			// Items without an image keep their original model.
			if (model == null || SignItems.find(stack) == null) {
				return model;
			}
			BakedModel cached = builtIn.get(model);
			if (cached == null) {
				// Copies transforms, particle icon and block-light flag so the item is placed and
				// lit as the original model would be.
				cached = new BuiltInModel(model.getTransforms(), model.getParticleIcon(), model.usesBlockLight());
				builtIn.put(model, cached);
			}
			return cached;
		}

		@Override
		public BakedModel getItemModel(ResourceLocation location) {
			return delegate.getItemModel(location);
		}

		@Override
		public void invalidateCache() {
			delegate.invalidateCache();
			// Dropped together with the delegate's cache so no copy of an outdated model is
			// returned.
			builtIn.clear();
		}
	}

	/**
	 * 看板アイテムを画像で描き、それ以外は元の描画に委ねるラッパー。
	 */
	private static final class Renderer extends BlockEntityWithoutLevelRenderer {
		private final BlockEntityWithoutLevelRenderer delegate;

		Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
			super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
			this.delegate = delegate;
		}

		@Override
		public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
				net.minecraft.client.renderer.MultiBufferSource buffers, int light, int overlay) {
			SignImage image = SignItems.find(stack);
			if (image == null) {
				delegate.renderByItem(stack, context, poseStack, buffers, light, overlay);
				return;
			}
			// Batches are built with scale 1.0; each batch's Tex supplies the render type that
			// picks its buffer, and the core is told the image was drawn.
			for (SignImage.Batch batch : image.itemBatches(1.0)) {
				Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
			}
			MarumaSign.drawn(image);
		}

		@Override
		public void onResourceManagerReload(net.minecraft.server.packs.resources.ResourceManager resourceManager) {
			// Forwarded so the wrapped renderer still reloads its resources.
			delegate.onResourceManagerReload(resourceManager);
		}
	}
}
