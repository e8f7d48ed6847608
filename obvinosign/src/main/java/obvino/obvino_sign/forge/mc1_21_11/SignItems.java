/*
 * Overlays sign images on sign items by swapping their entries in the model manager's item-model
 * map for wrapping models. install runs on every tick: it collects the model ids of standing sign
 * items, finds the map field by reflection on first use, and swaps in a copy where unwrapped sign
 * models are wrapped. When a wrapped model gets a stack whose stored text yields an image, the
 * first new layer is given to a special renderer that submits the image batches.
 */
package obvino.obvino_sign.forge.mc1_21_11;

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

/** 看板アイテムの描画にも標識を重ねる。{@code ModelManager} が持つ看板アイテムの
 *  モデルを自前ラップへ差し替え、展開結果に標識の特別モデルを重ねる。
 *  乗せた標識は {@code appendModelIdentityElement} で見た目キーに入れる。 */
final class SignItems {
	/** ModelManager のアイテムモデル表。初回に型と中身から探す */
	private static Field modelsField;

	/**
	 * Found by type in ItemStackRenderState on the first image render: the layer array and an int
	 * field read as the layer count.
	 */
	private static Field layersField;
	private static Field layerCountField;

	private SignItems() {}

	static void install(Minecraft mc) {
		// ワールドにいるときだけ差し替える
		if (mc.level == null)
			return;
		var models_manager = mc.getModelManager();
		if (models_manager == null)
			return;
		List<Object> signIds = new ArrayList<>();
		// Only block items whose block is a StandingSignBlock count, and each one's model id comes
		// from its default stack's ITEM_MODEL component.
		for (Item valueItem : BuiltInRegistries.ITEM) {
			if (!(valueItem instanceof BlockItem blockItem)) continue;
			var block = blockItem.getBlock();
			if (!(block instanceof StandingSignBlock)) continue;
			Object model = new ItemStack(valueItem).get(DataComponents.ITEM_MODEL);
			if (model != null) signIds.add(model);
		}
		if (signIds.isEmpty())
			return;
		if (modelsField == null) {
			// The map is recognized by its contents: the first Map field whose value maps the
			// first sign id to an ItemModel.
			for (var f : ModelManager.class.getDeclaredFields()) {
				if (!Map.class.isAssignableFrom(f.getType()))
					continue;
				f.setAccessible(true);
				var value = Reflect.get(f, models_manager);
				if (value instanceof Map<?, ?> map && map.get(signIds.get(0)) instanceof ItemModel) {
					modelsField = f;
					break;
				}
			}
			if (modelsField == null)
				return;
		}
		@SuppressWarnings("unchecked")
		var models = (Map<Object, ItemModel>) Reflect.get(modelsField, models_manager);
		if (models == null)
			return;
		// Ids missing from the map are skipped, and when every sign model present is already
		// wrapped the map is left as it is, so repeated ticks cost only lookups.
		boolean allWrapped = true;
		for (Object id : signIds) {
			ItemModel model = models.get(id);
			if (model != null && !(model instanceof Model))
				allWrapped = false;
		}
		if (allWrapped)
			return;
		// The wrapping is done on a copy, and then the whole copy is set back into the manager.
		var wrapped = new HashMap<>(models);
		for (Object id : signIds) {
			ItemModel model = wrapped.get(id);
			if (model != null && !(model instanceof Model))
				wrapped.put(id, new Model(model));
		}
		Reflect.set(modelsField, models_manager, wrapped);
	}

	private static final class Model implements ItemModel {
		private final ItemModel delegate;

		Model(ItemModel delegate) {
			this.delegate = delegate;
		}

		@Override
		public void update(ItemStackRenderState out, ItemStack item, ItemModelResolver resolver,
				ItemDisplayContext displayContext, ClientLevel level,
				ItemOwner owner, int seed) {
			SignImage image = find(item);
			if (image == null) {
				delegate.update(out, item, resolver, displayContext, level, owner, seed);
				return;
			}
			// 元モデルが出したレイヤーの先頭を標識レイヤーに置き換え、残りは空にする。
			// レイヤーが出なかったときは新しいレイヤーを足す
			if (layersField == null) {
				layersField = Reflect.fieldOfType(ItemStackRenderState.class,
					ItemStackRenderState.LayerRenderState[].class);
				layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
			}
			// The count before and after the delegate runs shows which layers it added; for
			// example, with before 1 and after 3, layer 1 gets the image and layer 2 gets a null
			// argument, so it draws nothing.
			int before = (int) Reflect.get(layerCountField, out);
			delegate.update(out, item, resolver, displayContext, level, owner, seed);
			int after = (int) Reflect.get(layerCountField, out);
			if (after > before) {
				var layers = (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, out);
				layers[before].setupSpecialModel(Renderer.INSTANCE, image);
				for (int i = before + 1; i < after; i++)
					layers[i].setupSpecialModel(Renderer.INSTANCE, null);
			} else {
				out.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
			}
			// Adding the image to the identity keeps stacks with different images from sharing one
			// look key; the state is also marked animated.
			out.appendModelIdentityElement(image);
			out.setAnimated();
		}
	}

	/**
	 * One special renderer is shared by every wrapped model; its argument is the image found for
	 * the stack.
	 */
	private static final class Renderer implements SpecialModelRenderer<SignImage> {
		static final Renderer INSTANCE = new Renderer();

		public void submit(SignImage image, PoseStack pose, SubmitNodeCollector collector, int light,
				int overlay, boolean hasFoil, int color) {
			if (image == null)
				return;
			// Submits image.itemBatches(1) with the given light, then tells MarumaSign the image
			// was drawn; a null argument from the extra layers returns before this.
			SignRendererBase.submitBatches(image.itemBatches(1), pose, collector, light);
			MarumaSign.drawn(image);
		}

		@Override
		public void submit(SignImage image, ItemDisplayContext displayContext,
				PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean hasFoil, int color) {
			submit(image, pose, collector, light, overlay, hasFoil, color);
		}

		/**
		 * Both getExtents overloads report the unit cube from (0,0,0) to (1,1,1).
		 */
		public void getExtents(Consumer<Vector3fc> output) {
			output.accept(new Vector3f(0, 0, 0));
			output.accept(new Vector3f(1, 1, 1));
		}

		public void getExtents(Set<Vector3f> output) {
			output.add(new Vector3f(0, 0, 0));
			output.add(new Vector3f(1, 1, 1));
		}

		@Override
		public SignImage extractArgument(ItemStack item) {
			return find(item);
		}
	}

	/** アイテムに保存された看板の本文から標識を得る */
	static SignImage find(ItemStack item) {
		// Only stacks with block entity data can carry text; for any other stack the result is
		// null.
		TypedEntityData<?> blockEntityData = item.get(DataComponents.BLOCK_ENTITY_DATA);
		if (blockEntityData == null)
			return null;
		CompoundTag tag = blockEntityData.getUnsafe();
		String[] lines = new String[8];
		readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
		readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
		return MarumaSign.itemSign(lines);
	}

	private static void readLines(CompoundTag text, String[] lines, int base) {
		ListTag messages = text.getListOrEmpty("messages");
		for (int i = 0; i < 4 && i < messages.size(); i++) {
			Tag tag = messages.get(i);
			// A string tag gives its value, and any other tag falls back to its string form.
			lines[base + i] = tag instanceof StringTag s ? s.value() : String.valueOf(tag);
		}
	}
}
