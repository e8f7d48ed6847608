/*
 * Lets standing-sign items that carry image text draw that image. install finds the ModelManager's
 * item-model map by reflection and swaps in a copy in which each sign model is wrapped in Model;
 * because the wrapped models are detected, running it on every tick does nothing after the first
 * swap. When rendering, Model.update decodes the stack's stored sign text through find. Without an
 * image it defers to the game's model. With an image it lets that model add its layers, then
 * points them at Renderer, which submits the image's batches.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.StandingSignBlock;

import org.joml.Vector3f;
import org.joml.Vector3fc;

// 看板アイテムのモデルを包み、画像付きの看板アイテムには画像を描く。
final class SignItems {

	/**
	 * Cached reflected fields, found once and reused for every later install and update.
	 */
	private static Field modelsField;
	private static Field layersField;
	private static Field layerCountField;

	private SignItems() {
	}

	static void install(final Minecraft mc) {
		// Runs only while a level is loaded, so item registries and models are in place.
		if (mc.level == null) {
			return;
		}
		final ModelManager manager = mc.getModelManager();
		if (manager == null) {
			return;
		}
		final List<Object> ids = new ArrayList<>();
		for (final Item item : BuiltInRegistries.ITEM) {
			// Collects the model ids of items whose block is a StandingSignBlock; items without an
			// ITEM_MODEL component are skipped.
			if (item instanceof BlockItem && ((BlockItem) item).getBlock() instanceof StandingSignBlock) {
				final Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
				if (id != null) {
					ids.add(id);
				}
			}
		}
		if (ids.isEmpty()) {
			return;
		}
		if (modelsField == null) {
			for (final Field field : ModelManager.class.getDeclaredFields()) {
				if (!Map.class.isAssignableFrom(field.getType())) {
					continue;
				}
				field.setAccessible(true);
				final Map<Object, Object> map = (Map<Object, Object>) Reflect.get(field, manager);
				// The map field is recognised by checking whether it maps the first sign id to an
				// ItemModel.
				if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
					modelsField = field;
					break;
				}
			}
			if (modelsField == null) {
				return;
			}
		}
		final Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
		if (models == null) {
			return;
		}
		// Stays true when every sign model present is already a Model, including when none are
		// present, so the map is not copied again.
		boolean wrapped = true;
		for (final Object id : ids) {
			final ItemModel model = models.get(id);
			if (model != null && !(model instanceof Model)) {
				wrapped = false;
			}
		}
		if (wrapped) {
			return;
		}
		// Builds a new map and swaps it into the field, leaving the old map object unmodified.
		final Map<Object, ItemModel> replaced = new HashMap<>(models);
		for (final Object id : ids) {
			final ItemModel model = replaced.get(id);
			if (model != null && !(model instanceof Model)) {
				replaced.put(id, new Model(model));
			}
		}
		Reflect.set(modelsField, manager, replaced);
	}

	static SignImage find(final ItemStack stack) {
		final TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
		if (data == null) {
			return null;
		}
		// Reads the stored tag directly without decoding it into a block entity.
		final CompoundTag tag = data.getUnsafe();
		// Slots 0 to 3 hold front lines and 4 to 7 back lines; lines missing from the tag stay
		// null.
		final String[] lines = new String[8];
		readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
		readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
		return MarumaSign.itemSign(lines);
	}

	private static void readLines(final CompoundTag text, final String[] lines, final int offset) {
		final ListTag messages = text.getListOrEmpty("messages");
		// At most four lines per side are read, even if the list is longer.
		for (int i = 0; i < 4 && i < messages.size(); i++) {
			final Tag message = messages.get(i);
			// Non-string tags are turned into text with String.valueOf rather than being skipped.
			lines[offset + i] = message instanceof StringTag ? ((StringTag) message).value() : String.valueOf(message);
		}
	}

	private static final class Model implements ItemModel {
		private final ItemModel delegate;

		Model(final ItemModel delegate) {
			this.delegate = delegate;
		}

		@Override
		public void update(final ItemStackRenderState state, final ItemStack stack, final ItemModelResolver resolver,
				final ItemDisplayContext context, final ClientLevel level, final ItemOwner owner, final int seed) {
			final SignImage image = find(stack);
			if (image == null) {
				this.delegate.update(state, stack, resolver, context, level, owner, seed);
				return;
			}
			if (layersField == null) {
				layersField = Reflect.fieldOfType(ItemStackRenderState.class, ItemStackRenderState.LayerRenderState[].class);
				layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
			}
			// Counts layers before and after the delegate runs, so only the layers it added are
			// rewritten.
			final int before = (Integer) Reflect.get(layerCountField, state);
			this.delegate.update(state, stack, resolver, context, level, owner, seed);
			final int after = (Integer) Reflect.get(layerCountField, state);
			final ItemStackRenderState.LayerRenderState[] layers =
					(ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);
			// 元のモデルが足した最初の層を画像描画に差し替え、残りの層は何も描かないようにする。
			if (after > before) {
				// For example, before 0 and after 2: layer 0 draws the image, and layer 1 gets a
				// null argument, so Renderer.submit returns without drawing.
				layers[before].setupSpecialModel(Renderer.INSTANCE, image);
				for (int i = before + 1; i < after; i++) {
					layers[i].setupSpecialModel(Renderer.INSTANCE, null);
				}
			} else {
				// The delegate added no layer, so one is created for the image.
				state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
			}
			// Adds the image to the state's identity, so stacks with different images are not
			// treated as the same render state.
			state.appendModelIdentityElement(image);
			state.setAnimated();
		}
	}

	private static final class Renderer implements SpecialModelRenderer<SignImage> {
		static final Renderer INSTANCE = new Renderer();

		public void submit(final SignImage image, final PoseStack poseStack, final SubmitNodeCollector collector,
				final int light, final int overlay, final boolean glint, final int outlineColor) {
			// Layers set up with a null argument draw nothing.
			if (image == null) {
				return;
			}
			// Item batches come at scale 1.0 and are lit with the given light, then the core is
			// told the image was drawn.
			SignRendererBase.submitBatches(image.itemBatches(1.0), poseStack, collector, light);
			MarumaSign.drawn(image);
		}

		@Override
		public void submit(final SignImage image, final ItemDisplayContext context, final PoseStack poseStack,
				final SubmitNodeCollector collector, final int light, final int overlay, final boolean glint,
				final int outlineColor) {
			submit(image, poseStack, collector, light, overlay, glint, outlineColor);
		}

		public void getExtents(final Consumer<Vector3fc> output) {
			// The extents span the unit cube from (0,0,0) to (1,1,1).
			output.accept(new Vector3f(0, 0, 0));
			output.accept(new Vector3f(1, 1, 1));
		}

		public void getExtents(final Set<Vector3f> output) {
			output.add(new Vector3f(0, 0, 0));
			output.add(new Vector3f(1, 1, 1));
		}

		@Override
		public SignImage extractArgument(final ItemStack stack) {
			// Decodes the image again from the stack's own data.
			return find(stack);
		}
	}
}
