/*
 * Wraps sign item models so a stack whose stored sign text maps to an image (MarumaSign.itemSign)
 * draws that image. install finds ModelManager's item model map by probing its Map fields, then
 * swaps in a copy with Model wrappers. Model.update lets the original model build its layers
 * first, then attaches Renderer as the special model. find reads the stored text, and Renderer
 * draws the image and reports it to the core. Stacks with no image render exactly as before.
 */
package obvino.obvino_sign.adapter;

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

/**
 * 看板アイテムのモデルを包み、画像に対応する看板アイテムには画像を描く。
 */
final class SignItems {
	/**
	 * Cached reflective fields, each found once and reused.
	 */
	private static Field modelsField;
	private static Field layersField;
	private static Field layerCountField;

	private SignItems() {
	}

	/**
	 * アイテムモデルの連想図で看板アイテムのモデルを Model に差し替える。連想図のフィールドは
	 * 看板のモデルを持つ Map を探して決める。
	 */
	static void install(Minecraft mc) {
		if (mc.level == null) return;
		ModelManager manager = mc.getModelManager();
		if (manager == null) return;
		// Model ids of items whose block is a StandingSignBlock; items with no ITEM_MODEL are
		// skipped, and with none found nothing is wrapped.
		List<Object> signIds = new ArrayList<>();
		for (Item item : BuiltInRegistries.ITEM) {
			if (!(item instanceof BlockItem block) || !(block.getBlock() instanceof StandingSignBlock)) continue;
			Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
			if (id != null) signIds.add(id);
		}
		if (signIds.isEmpty()) return;
		if (modelsField == null) {
			// The first Map field holding an ItemModel under the first sign id is chosen; if none
			// matches, modelsField stays null and the next call searches again.
			for (Field field : ModelManager.class.getDeclaredFields()) {
				if (!Map.class.isAssignableFrom(field.getType())) continue;
				field.setAccessible(true);
				@SuppressWarnings("unchecked")
				Map<Object, Object> map = (Map<Object, Object>) Reflect.get(field, manager);
				if (map != null && map.get(signIds.get(0)) instanceof ItemModel) {
					modelsField = field;
					break;
				}
			}
			if (modelsField == null) return;
		}
		@SuppressWarnings("unchecked")
		Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
		if (models == null) return;
		// 全て包み済みなら何もしない
		boolean applied = true;
		// Already-wrapped or missing models count as done, so a repeat call returns here.
		for (Object id : signIds) {
			ItemModel model = models.get(id);
			if (model != null && !(model instanceof Model)) applied = false;
		}
		if (applied) return;
		Map<Object, ItemModel> replaced = new HashMap<>(models);
		for (Object id : signIds) {
			ItemModel model = replaced.get(id);
			if (model != null && !(model instanceof Model)) replaced.put(id, new Model(model));
		}
		Reflect.set(modelsField, manager, replaced);
	}

	/**
	 * 元のモデルで層を作らせ、その層に画像を描く特殊モデルを載せる。
	 */
	private static final class Model implements ItemModel {
		private final ItemModel delegate;

		Model(ItemModel delegate) {
			this.delegate = delegate;
		}

		@Override
		public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
				ItemDisplayContext display, ClientLevel level, ItemOwner owner, int seed) {
			// A stack with no image skips the wrapper work, including reflection.
			SignImage image = find(stack);
			if (image == null) {
				delegate.update(state, stack, resolver, display, level, owner, seed);
				return;
			}
			// Both fields are found by type on the first stack with an image and then reused.
			if (layersField == null) {
				layersField = Reflect.fieldOfType(ItemStackRenderState.class, ItemStackRenderState.LayerRenderState[].class);
				layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
			}
			// Comparing the layer count before and after the delegate shows which layers it added.
			// Example: before 0, after 2 gives the image to layer 0 and null to layer 1. If it
			// added none, a fresh layer carries the image.
			int before = (int) Reflect.get(layerCountField, state);
			delegate.update(state, stack, resolver, display, level, owner, seed);
			int after = (int) Reflect.get(layerCountField, state);
			ItemStackRenderState.LayerRenderState[] layers =
					(ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);
			if (after > before) {
				layers[before].setupSpecialModel(Renderer.INSTANCE, image);
				// 最初の層にだけ画像を描き、残りの層は何も描かない
				for (int i = before + 1; i < after; i++) layers[i].setupSpecialModel(Renderer.INSTANCE, null);
			} else {
				state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
			}
			// The image becomes part of the state's identity, so stacks with the same model but
			// different images stay distinct.
			state.appendModelIdentityElement(image);
			state.setAnimated();
		}
	}

	/**
	 * Slots 0-3 hold front lines and 4-7 back lines; absent lines stay null. Returns null when the
	 * stack has no block entity data.
	 */
	static SignImage find(ItemStack stack) {
		TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
		if (data == null) return null;
		CompoundTag tag = data.getUnsafe();
		String[] text = new String[8];
		readLines(tag.getCompoundOrEmpty("front_text"), text, 0);
		readLines(tag.getCompoundOrEmpty("back_text"), text, 4);
		return MarumaSign.itemSign(text);
	}

	private static void readLines(CompoundTag side, String[] into, int offset) {
		ListTag messages = side.getListOrEmpty("messages");
		// Reads at most four lines per side; a non-string tag falls back to String.valueOf.
		for (int i = 0; i < 4 && i < messages.size(); i++) {
			Tag message = messages.get(i);
			into[offset + i] = message instanceof StringTag string ? string.value() : String.valueOf(message);
		}
	}

	/**
	 * 看板アイテムに画像を描き、描いたことをコアへ伝える特殊モデル。
	 */
	private static final class Renderer implements SpecialModelRenderer<SignImage> {
		/**
		 * One shared, stateless instance used for every layer.
		 */
		static final Renderer INSTANCE = new Renderer();

		@Override
		public void submit(SignImage sign, PoseStack pose, SubmitNodeCollector submit, int light, int overlay, boolean foil, int outlineColor) {
			// A null argument, as given to the extra layers, draws nothing.
			if (sign == null) return;
			// The image's batches are drawn through SignRendererBase, then the core is told this
			// image was drawn.
			SignRendererBase.submitBatches(sign.itemBatches(1.0D), pose, submit, light);
			MarumaSign.drawn(sign);
		}

		/**
		 * Variant with a display context; it ignores the context and forwards.
		 */
		public void submit(SignImage argument, ItemDisplayContext display, PoseStack pose, SubmitNodeCollector submit, int light, int overlay, boolean foil, int outlineColor) {
			submit(argument, pose, submit, light, overlay, foil, outlineColor);
		}

		public void getExtents(Consumer<Vector3fc> output) {
			// 単位立方体を描画範囲とする
			output.accept(new Vector3f(0, 0, 0));
			// Corners of the unit cube bound the drawn area, given in both the Consumer and Set
			// forms.
			output.accept(new Vector3f(1, 1, 1));
		}

		public void getExtents(Set<Vector3f> output) {
			output.add(new Vector3f(0, 0, 0));
			output.add(new Vector3f(1, 1, 1));
		}

		@Override
		public SignImage extractArgument(ItemStack stack) {
			// Reuses find, so the argument matches the image chosen in update.
			return find(stack);
		}
	}
}
