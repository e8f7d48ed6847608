/*
 * Replaces the item models of standing-sign items with a wrapper that draws the sign image the
 * core returns for the item's stored text. install runs each tick from the adapter: it collects
 * the model IDs, finds ModelManager's ID-to-ItemModel map by probing, and writes back a copied map
 * with wrapped entries. During rendering, Model.update reads the item's block entity data through
 * find. If the core returns an image, the layers the original model added are redirected to the
 * shared Renderer, which submits the image's geometry batches.
 */
package obvino.obvino_sign.forge.mc26_1_1;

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

/** 看板テキストを持つアイテムを動的モデルで差し替えるラッパー。 */
final class SignItems {

    private SignItems() {}

    /**
     * Returns early while there is no world, no model manager, no sign model ID or no matching map
     * field, and retries on the next tick.
     */
    static void install(Minecraft mc) {
        if (mc.level == null) return;
        ModelManager manager = mc.getModelManager();
        if (manager == null) return;

        // 立て看板ブロックのアイテムのモデルIDを集める。
        List<Object> ids = new ArrayList<>();
        // Only block items whose block is a StandingSignBlock are collected.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem b && b.getBlock() instanceof StandingSignBlock) {
                // The model ID is read from the ITEM_MODEL component of a default stack, and items
                // without one are skipped.
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null) ids.add(id);
            }
        }
        if (ids.isEmpty()) return;

        if (modelsField == null) {
            // 看板のモデルIDでItemModelを引けるMapフィールドを探す。
            for (Field candidate : ModelManager.class.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(candidate.getType())) continue;
                candidate.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<Object, Object> map =
                        (Map<Object, Object>) Reflect.get(candidate, manager);
                if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                    modelsField = candidate;
                    break;
                }
            }
            if (modelsField == null) return;
        }

        @SuppressWarnings("unchecked")
        Map<Object, ItemModel> models =
                (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
        if (models == null) return;

        // wrapped stays true when each sign model is already a Model or missing. After a
        // successful install this makes later ticks return without copying the map.
        boolean wrapped = true;
        for (Object id : ids) {
            ItemModel model = models.get(id);
            if (model != null && !(model instanceof Model)) wrapped = false;
        }
        if (wrapped) return;
        // A copy is filled and assigned back, so the old map object itself is never changed.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            if (model != null && !(model instanceof Model)) {
                replaced.put(id, new Model(model)); // 元のモデルを包む。
            }
        }
        Reflect.set(modelsField, manager, replaced);
    }

    /**
     * The three fields are found lazily by reflection and reused for all later calls.
     */
    private static Field modelsField;
    private static Field layersField;
    private static Field layerCountField;

    /**
     * Returns null when the stack has no block entity data. Otherwise it builds eight lines, front
     * 0 to 3 and back 4 to 7, leaving missing ones null, and returns the core's image or null.
     */
    static SignImage find(ItemStack stack) {
        TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) return null;
        CompoundTag tag = data.getUnsafe(); // 読み取るだけ
        String[] lines = new String[8];
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag textTag, String[] lines, int offset) {
        // A missing messages list is treated as empty, and at most four entries are read.
        ListTag messages = textTag.getListOrEmpty("messages");
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag tag = messages.get(i);
            // Non-string tags are kept as their String.valueOf text rather than dropped.
            lines[offset + i] = tag instanceof StringTag s ? s.value() : String.valueOf(tag);
        }
    }

    /**
     * Stacks without a sign image go to the wrapped model unchanged; stacks with one get the same
     * layers, redirected to the Renderer.
     */
    private static final class Model implements ItemModel {

        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                           ItemDisplayContext context, ClientLevel level, ItemOwner owner, int seed) {
            SignImage sign = find(stack);
            if (sign == null) {
                delegate.update(state, stack, resolver, context, level, owner, seed);
                return;
            }
            // 元モデルが追加したレイヤーを自前モデルに置き換える。
            // 公開APIにレイヤー配列/数のgetterは無いのでリフレクションで触る。
            if (layersField == null) {
                layersField = Reflect.fieldOfType(
                        ItemStackRenderState.class, ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // The layer count is read before and after the delegate runs to find the layers it
            // added. For example, 2 before and 4 after gives the image to layer 2 and a null
            // argument to layer 3.
            int baseLayer = (int) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, context, level, owner, seed);
            int usedLayers = (int) Reflect.get(layerCountField, state);
            ItemStackRenderState.LayerRenderState[] layers =
                    (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);
            if (usedLayers > baseLayer) {
                layers[baseLayer].setupSpecialModel(Renderer.INSTANCE, sign);
                for (int i = baseLayer + 1; i < usedLayers; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null); // 残りのレイヤーは描かない
                }
            } else {
                // If the delegate added no layer, a new one is appended for the image.
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, sign);
            }
            // The sign image is added to the state's identity elements after what the delegate
            // added.
            state.appendModelIdentityElement(sign);
            state.setAnimated(); // 毎フレーム更新させる
        }
    }

    /**
     * A single shared special renderer that draws the SignImage passed as its argument.
     */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {

        static final Renderer INSTANCE = new Renderer();

        @Override
        public void submit(SignImage sign, PoseStack pose, SubmitNodeCollector collector,
                           int light, int overlay, boolean glowing, int outlineColor) {
            // A null argument is how the extra layers from update draw nothing.
            if (sign == null) return;
            // Submits the image's item batches for argument 1.0 at the given light, then reports
            // the image to the core as drawn.
            SignRendererBase.submitBatches(sign.itemBatches(1.0), pose, collector, light);
            MarumaSign.drawn(sign);
        }

        /**
         * This overload ignores the display context and forwards to the other submit.
         */
        public void submit(SignImage sign, ItemDisplayContext context, PoseStack pose,
                           SubmitNodeCollector collector, int light, int overlay,
                           boolean glowing, int outlineColor) {
            submit(sign, pose, collector, light, overlay, glowing, outlineColor);
        }

        /**
         * Both extents overloads report the unit cube from (0,0,0) to (1,1,1), differing only in
         * the acceptor type.
         */
        public void getExtents(Consumer<Vector3fc> acceptor) {
            acceptor.accept(new Vector3f(0, 0, 0));
            acceptor.accept(new Vector3f(1, 1, 1));
        }

        public void getExtents(Set<Vector3f> acceptor) {
            acceptor.add(new Vector3f(0, 0, 0));
            acceptor.add(new Vector3f(1, 1, 1));
        }

        @Override
        public SignImage extractArgument(ItemStack stack) {
            // Uses the same lookup as Model.update, so both see the same image for a stack.
            return find(stack);
        }
    }
}
