/*
 * Draws sign items whose stack carries written sign text as a core SignImage. install takes the
 * item model id of each standing sign block item and probes the ModelManager for the map field
 * whose value for the first id is an ItemModel. It then writes back a copy with those models
 * wrapped in Model. When a wrapped model updates a render state, find reads the eight front and
 * back lines from the stack's block entity data and asks MarumaSign.itemSign for an image. If
 * there is one, a layer is set up as a special model drawn by Renderer, which submits the image's
 * batches through SignRendererBase and reports the draw to the core.
 */
package obvino.obvino_sign.neoforge.mc26_2;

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
 * 看板アイテムのモデルをラッパーに差し替え、書き込まれた看板アイテムにコアの画像を描画する。
 */
final class SignItems {

    /**
     * ModelManager field holding item models by id, found on the first install where such a map
     * answers for a sign id and then reused.
     */
    private static Field modelsField;
    /**
     * Together with layerCountField, located by type the first time a stack with an image is
     * updated.
     */
    private static Field layersField;
    private static Field layerCountField;

    private SignItems() {
    }

    static void install(Minecraft mc) {
        if (mc.level == null) {
            return;
        }
        ModelManager manager = mc.getModelManager();
        if (manager == null) {
            return;
        }

        // Rebuilt on every call. It counts only items whose block is a StandingSignBlock and whose
        // default stack has an ITEM_MODEL id.
        List<Object> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem && ((BlockItem) item).getBlock() instanceof StandingSignBlock) {
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        // Without any sign item id there is nothing to wrap.
        if (ids.isEmpty()) {
            return;
        }

        if (modelsField == null) {
            // 看板のモデル ID に ItemModel を持つ Map フィールドを探す。
            for (Field field : ModelManager.class.getDeclaredFields()) {
                // Each Map field is probed with the first sign id, and the first map returning an
                // ItemModel is kept. If none does, install returns and probes again next call.
                if (Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    Map<Object, Object> map = (Map<Object, Object>) Reflect.get(field, manager);
                    if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                        modelsField = field;
                        break;
                    }
                }
            }
            if (modelsField == null) {
                return;
            }
        }

        @SuppressWarnings("unchecked")
        Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
        if (models == null) {
            return;
        }

        // すべて差し替え済みなら何もしない。
        boolean wrapped = true;
        // As with sign blocks, a single unwrapped model is enough to rebuild, and ids without a
        // model are skipped.
        for (Object id : ids) {
            ItemModel model = models.get(id);
            if (model != null && !(model instanceof Model)) {
                wrapped = false;
            }
        }
        if (wrapped) {
            return;
        }

        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            if (model != null && !(model instanceof Model)) {
                replaced.put(id, new Model(model));
            }
        }
        // The copy replaces the manager's map, so models for every other id are carried over
        // unchanged.
        Reflect.set(modelsField, manager, replaced);
    }

    /** スタックのブロックエンティティデータにある看板の行から画像を求める。データがなければ null。 */
    static SignImage find(ItemStack stack) {
        // No BLOCK_ENTITY_DATA component means a plain sign item, which renders through the
        // delegate alone.
        TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) {
            return null;
        }
        // The tag is only read here, never modified.
        CompoundTag tag = data.getUnsafe();
        // Slots 0-3 take front lines and 4-7 back lines. Missing sections or short lists leave
        // entries null; for example, a tag with only front_text holding two messages fills 0 and 1
        // and leaves 2-7 null.
        String[] lines = new String[8];
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    /** 看板テキストの messages を最大 4 行、offset から lines に読み込む。 */
    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getListOrEmpty("messages");
        // At most four messages are read even if the list is longer.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag message = messages.get(i);
            // String tags give their raw value; any other tag type falls back to its
            // String.valueOf form.
            lines[offset + i] = message instanceof StringTag ? ((StringTag) message).value()
                    : String.valueOf(message);
        }
    }

    /** 元のモデルに委譲し、看板画像があれば特殊レンダラーのレイヤーを設定する。 */
    private static final class Model implements ItemModel {

        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                ItemDisplayContext context, ClientLevel level, ItemOwner owner, int seed) {
            // Runs on every update of a wrapped model, re-reading the stack's data each time.
            SignImage image = SignItems.find(stack);
            if (image == null) {
                delegate.update(state, stack, resolver, context, level, owner, seed);
                return;
            }

            // レイヤー配列とレイヤー数のフィールドを取得。
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // The count is read before and after the delegate, so the layers it appended are
            // exactly indices before to after-1. Example: before 0 and after 2 gives layer 0 the
            // image and layer 1 a null argument, which Renderer.submit skips.
            int before = (int) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, context, level, owner, seed);
            int after = (int) Reflect.get(layerCountField, state);
            ItemStackRenderState.LayerRenderState[] layers =
                    (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);

            // 委譲先が追加した最初のレイヤーに看板画像を設定し、追加レイヤーがなければ新しく作る。
            if (after > before) {
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                // 残りの追加レイヤーは画像なしにして描画させない。
                for (int i = before + 1; i < after; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                // If the delegate added no layer, a fresh one is created for the image.
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }

            // Makes the image part of the state's model identity and marks the state animated.
            state.appendModelIdentityElement(image);
            state.setAnimated();
        }
    }

    /** 看板画像をアイテムとして描画する特殊レンダラー。 */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {

        /**
         * Holds no state, so one shared instance serves all layers.
         */
        static final Renderer INSTANCE = new Renderer();

        @Override
        public void submit(SignImage image, PoseStack pose, SubmitNodeCollector collector,
                int light, int overlay, boolean withFoil, int outlineColors) {
            // Null arrives for the extra layers set up in Model.update, and they draw nothing.
            if (image == null) {
                return;
            }
            // Draws the batches at scale 1.0 with the given light, then tells the core this image
            // was drawn; overlay, foil and outline arguments are not used.
            SignRendererBase.submitBatches(image.itemBatches(1.0), pose, collector, light);
            MarumaSign.drawn(image);
        }

        /** 表示コンテキスト付きの呼び出し。コンテキストは使わない。 */
        public void submit(SignImage image, ItemDisplayContext context, PoseStack pose,
                SubmitNodeCollector collector, int light, int overlay, boolean withFoil, int outlineColors) {
            submit(image, pose, collector, light, overlay, withFoil, outlineColors);
        }

        /**
         * Reports a fixed unit cube from (0,0,0) to (1,1,1), and the Set overload below reports
         * the same two corners.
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
        public SignImage extractArgument(ItemStack stack) {
            // Uses the same lookup as Model.update, so the argument is null for stacks without
            // sign data.
            return find(stack);
        }
    }
}
