/*
 * Makes standing-sign items carrying sign text render as the mod's sign image. install runs on
 * every tick from the adapter. It collects each standing sign item's model id, finds the
 * ModelManager map of item models by reflection, and swaps in a copy where those models are
 * wrapped in Model. Model.update reads the stack's block entity data and asks the core for a
 * SignImage. If one exists, it points the render layers at Renderer, which submits the image's
 * batches through SignRendererBase. Stacks without an image render through the original model
 * unchanged.
 */
package obvino.obvino_sign.forge.mc26_1_2;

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

// 看板アイテムの見た目を、アイテムに焼き込まれた文面から作った看板画像に差し替える。
final class SignItems {

    /**
     * The cached ModelManager field that holds the item model map. It is found once by probing and
     * stays null until a world and model ids are available.
     */
    private static Field modelsField;

    /**
     * Cached ItemStackRenderState fields: the layer array and the int field used as the active
     * layer count. Both are resolved on the first update that finds an image.
     */
    private static Field layersField;
    private static Field layerCountField;

    private SignItems() {}

    static void install(Minecraft mc) {
        // Skipped while no world is loaded; because install runs every tick, it is retried later.
        if (mc.level == null) {
            return;
        }
        ModelManager mm = mc.getModelManager();
        if (mm == null) {
            return;
        }

        List<Object> ids = new ArrayList<>();
        // Only standing sign block items are collected, and an item whose stack has no ITEM_MODEL
        // component is skipped.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem && ((BlockItem) item).getBlock() instanceof StandingSignBlock) {
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        if (ids.isEmpty()) {
            return;
        }

        if (modelsField == null) {
            // Probes each Map field and keeps the first one that maps the first collected id to an
            // ItemModel. If none matches, install gives up for this tick and probes again on the
            // next.
            for (Field field : ModelManager.class.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                Map<Object, Object> map = (Map<Object, Object>) Reflect.get(field, mm);
                if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                    modelsField = field;
                    break;
                }
            }
            if (modelsField == null) {
                return;
            }
        }

        // The map is reread on every call, so a map replaced since the last call is checked again.
        Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, mm);
        if (models == null) {
            return;
        }

        // installed stays true only if every id is absent from the map or already wrapped. A
        // single unwrapped model triggers a rewrite, so once everything is wrapped, later ticks
        // return here.
        boolean installed = true;
        for (Object id : ids) {
            ItemModel model = models.get(id);
            if (model == null || model instanceof Model) {
                continue;
            }
            installed = false;
        }
        if (installed) {
            return;
        }

        // 元のMapは書き換えず、コピーを作ってから差し替える
        Map<Object, ItemModel> wrapped = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = wrapped.get(id);
            if (model == null || model instanceof Model) {
                continue;
            }
            // Only unwrapped models are wrapped, so a model is never wrapped twice.
            wrapped.put(id, new Model(model));
        }
        // The copy replaces the map object in ModelManager, so code still holding the old map sees
        // unwrapped models.
        Reflect.set(modelsField, mm, wrapped);
    }

    // アイテムに焼き込まれたデータから看板像をつきとめる。
    static SignImage find(ItemStack stack) {
        // A stack without BLOCK_ENTITY_DATA has no baked text and yields null, which makes Model
        // fall back to the original model.
        TypedEntityData<?> d = (TypedEntityData<?>) stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (d == null) {
            return null;
        }
        CompoundTag tag = d.getUnsafe();
        // Slots 0 to 3 hold the front lines and 4 to 7 the back lines, and a line missing from the
        // tag stays null. For a front_text with two messages, l[0] and l[1] are set, while l[2]
        // and l[3] remain null.
        String[] l = new String[8];
        readLines(tag.getCompoundOrEmpty("front_text"), l, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), l, 4);
        // Model treats a null result as meaning there is no image for this stack.
        return MarumaSign.itemSign(l);
    }

    private static void readLines(CompoundTag side, String[] l, int o) {
        ListTag msgs = side.getListOrEmpty("messages");
        // At most four messages are read per side, and any extra list entries are ignored.
        for (int i = 0; i < 4 && i < msgs.size(); i++) {
            Tag t = msgs.get(i);
            // A tag that is not a string is stored as its String.valueOf form instead of being
            // skipped.
            l[o + i] = t instanceof StringTag ? ((StringTag) t).value() : String.valueOf(t);
        }
    }

    private static final class Model implements ItemModel {
        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        public void update(ItemStackRenderState out, ItemStack stack, ItemModelResolver resolver,
                ItemDisplayContext displayContext, ClientLevel level, ItemOwner owner, int seed) {
            // find runs on every update, so the core is asked for the image each time the stack's
            // render state is built.
            SignImage image = find(stack);
            if (image == null) {
                delegate.update(out, stack, resolver, displayContext, level, owner, seed);
                return;
            }

            // Both fields are resolved together on first use and reused afterwards.
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }

            // Counting layers before and after delegation isolates exactly the layers the original
            // model added. Example: with 1 layer before and 3 after, layer 1 gets the image, and
            // layer 2 gets Renderer with a null image, which Renderer skips.
            int before = (int) Reflect.get(layerCountField, out);
            delegate.update(out, stack, resolver, displayContext, level, owner, seed);
            int after = (int) Reflect.get(layerCountField, out);

            // 委譲先が積んだ層の先頭を看板画像に置き換え、残りは空にする。層が増えていなければ新しく足す。
            ItemStackRenderState.LayerRenderState[] layers = (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, out);
            if (after > before) {
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                // When the delegate added no layers, a new layer is created to carry the image.
                out.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }
            // 中身が違う看板のスタックを別物として扱わせ、毎フレーム更新させる
            out.appendModelIdentityElement(image);
            out.setAnimated();
        }
    }

    // 看板画像をアイテムとして描く特殊モデル
    private static final class Renderer implements SpecialModelRenderer<SignImage> {
        /**
         * A single instance is shared by every layer that uses this renderer.
         */
        static final Renderer INSTANCE = new Renderer();

        public void submit(SignImage image, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                int overlayCoords, boolean hasFoil, int outlineColor) {
            if (image == null) {
                return;
            }
            // Submits the batches from image.itemBatches(1.0) with the given light. The overlay,
            // foil and outline arguments are not used. The image is then reported to the core
            // through drawn.
            SignRendererBase.submitBatches(image.itemBatches(1.0), poseStack, collector, lightCoords);
            MarumaSign.drawn(image);
        }

        // 表示コンテキスト付きの呼び出しも同じ描画へ回す
        public void submit(SignImage image, ItemDisplayContext mode, PoseStack poseStack,
                SubmitNodeCollector collector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
            submit(image, poseStack, collector, lightCoords, overlayCoords, hasFoil, outlineColor);
        }

        /**
         * Reports the unit cube from (0,0,0) to (1,1,1) as the model's bounds.
         */
        public void getExtents(Consumer<Vector3fc> output) {
            output.accept(new Vector3f(0.0f, 0.0f, 0.0f));
            output.accept(new Vector3f(1.0f, 1.0f, 1.0f));
        }

        /**
         * Gives the same unit cube to callers that collect the bounds in a Set.
         */
        public void getExtents(Set<Vector3f> output) {
            output.add(new Vector3f(0.0f, 0.0f, 0.0f));
            output.add(new Vector3f(1.0f, 1.0f, 1.0f));
        }

        public SignImage extractArgument(ItemStack stack) {
            // The argument is recomputed from the stack with find, the same lookup that
            // Model.update uses.
            return find(stack);
        }
    }

}
