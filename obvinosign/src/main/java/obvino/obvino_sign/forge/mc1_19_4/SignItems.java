/*
 * Makes sign items whose tag text matches an image draw that image instead of their normal model.
 * install wraps the item renderer's model shaper and its block-entity-without-level renderer
 * through reflection. The Shaper hands out a built-in model for such stacks, and the Renderer
 * wrapper then asks find for the image and emits its quads. Stacks that find rejects pass through
 * to the wrapped objects unchanged.
 */
package obvino.obvino_sign.forge.mc1_19_4;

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
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BuiltInModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.StandingSignBlock;

// Item display path; see SignRendererBase for the matching world renderer.
final class SignItems {
	private static Field shaperField;
	private static Field rendererField;

	private SignItems() {
	}

	static void install(Minecraft mc) {
		ItemRenderer itemRenderer = mc.m_91291_();
		if (itemRenderer == null) {
			return;
		}

		// Both fields are looked up together on the first call and reused; the instanceof checks
		// below keep repeated installs on every tick from wrapping a wrapper.
		if (rendererField == null) {
			rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
			shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
		}

		BlockEntityWithoutLevelRenderer renderer = (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, itemRenderer);
		if (renderer != null && !(renderer instanceof Renderer)) {
			Reflect.set(rendererField, itemRenderer, new Renderer(renderer, mc));
		}

		ItemModelShaper shaper = (ItemModelShaper) Reflect.get(shaperField, itemRenderer);
		if (shaper != null && !(shaper instanceof Shaper)) {
			Reflect.set(shaperField, itemRenderer, new Shaper(shaper, mc));
		}
	}

	static SignImage find(ItemStack stack) {
		Item item = stack.m_41720_();
		if (!(item instanceof BlockItem) || !(((BlockItem) item).m_40614_() instanceof StandingSignBlock)) {
			return null;
		}

		CompoundTag tag = SignItemData.blockEntityTag(stack);
		if (tag == null) {
			return null;
		}

		// Eight slots: 0 to 3 take the front lines and 4 to 7 the back lines when front_text
		// exists; otherwise only Text1 to Text4 fill slots 0 to 3 and the rest stay null.
		String[] lines = new String[8];
		if (tag.m_128441_("front_text")) {
			readLines(tag.m_128469_("front_text"), lines, 0);
			readLines(tag.m_128469_("back_text"), lines, 4);
		} else {
			for (int i = 0; i < 4; i++) {
				lines[i] = tag.m_128461_("Text" + (i + 1));
			}
		}
		return MarumaSign.itemSign(lines);
	}

	private static void readLines(CompoundTag text, String[] lines, int offset) {
		// 8 is the string tag type id.
		ListTag messages = text.m_128437_("messages", 8);
		// Copies at most four messages, so a shorter list leaves the remaining slots of that side
		// null.
		for (int i = 0; i < 4 && i < messages.size(); i++) {
			lines[offset + i] = messages.m_128778_(i);
		}
	}

	// Swaps the model of sign items that carry an image for a built-in model, so Renderer below draws them.
	private static final class Shaper extends ItemModelShaper {
		private final ItemModelShaper delegate;
		private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

		Shaper(ItemModelShaper delegate, Minecraft mc) {
			// The superclass is built from mc.m_91304_(), but the overridden methods below all go
			// to delegate instead.
			super(mc.m_91304_());
			this.delegate = delegate;
		}

		@Override
		public BakedModel m_109406_(ItemStack stack) {
			// A model is swapped only when the delegate returned one and find yields an image;
			// every other stack gets the delegate's model.
			BakedModel model = delegate.m_109406_(stack);
			if (model == null || find(stack) == null) {
				return model;
			}

			// Built-in models are cached per original model by identity, so every matching stack
			// sharing a baked model reuses one wrapper.
			BakedModel dummy = builtIn.get(model);
			if (dummy == null) {
				dummy = new BuiltInModel(model.m_7442_(), ItemOverrides.f_111734_, model.m_6160_(), model.m_7547_());
				builtIn.put(model, dummy);
			}
			return dummy;
		}

		@Override public BakedModel m_109394_(Item item) { return delegate.m_109394_(item); }
		@Override public ModelManager m_109393_() { return delegate.m_109393_(); }
		@Override public void m_109396_(Item item, ModelResourceLocation location) { delegate.m_109396_(item, location); }

		@Override
		public void m_109403_() {
			delegate.m_109403_();
			// The cache is emptied whenever m_109403_ runs on the delegate, so stale wrappers are
			// not handed out afterwards.
			builtIn.clear();
		}
	}

	private static final class Renderer extends BlockEntityWithoutLevelRenderer {
		private final BlockEntityWithoutLevelRenderer delegate;

		Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
			super(mc.m_167982_(), mc.m_167973_());
			this.delegate = delegate;
		}

		@Override
		public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
			// find runs again on the same stack, so Shaper and Renderer decide from the same tag;
			// a stack without an image goes to the original renderer.
			SignImage image = find(stack);
			if (image == null) {
				delegate.m_108829_(stack, context, poseStack, buffers, light, overlay);
				return;
			}

			// Each batch carries a Tex whose renderType picks the buffer; the item path uses
			// itemBatches(1.0) instead of the world path's yaw, wall flag and distance.
			for (SignImage.Batch batch : image.itemBatches(1.0)) {
				Mc.quads(buffers.m_6299_(((Tex) batch.texture).renderType), poseStack, batch, light);
			}
			// MarumaSign.drawn is told after each draw of the image, as in the world path.
			MarumaSign.drawn(image);
		}

		@Override
		public void m_6213_(ResourceManager resourceManager) {
			// Forwarded so the wrapped renderer still receives the ResourceManager.
			delegate.m_6213_(resourceManager);
		}
	}
}
