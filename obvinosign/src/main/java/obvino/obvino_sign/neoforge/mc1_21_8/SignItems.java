/*
 * Makes sign items whose stored text matches a sign image draw that image. install collects the
 * item model ids of every BlockItem whose block is a StandingSignBlock, finds ModelManager's item
 * model map by reflection, and swaps in a copy where those models are wrapped in Model. At render
 * time, Model calls find to get an image from the stack's stored sign lines. Without an image it
 * simply delegates; with one it points a layer at Renderer, which emits the image's quads. The
 * reflected fields are found once and cached in static fields.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.StandingSignBlock;

import org.joml.Vector3f;

/**
 * 看板アイテムの描画に看板画像を重ねる。
 *
 * <p>{@link ModelManager} のアイテムモデル表を反射で取り出し、看板アイテムのモデルを
 * {@link Model} で包む。{@link Model} は看板画像を持つアイテムのレイヤーに {@link Renderer} を設定する。
 */
final class SignItems {

    private SignItems() {
    }

    /** {@code ModelManager} のアイテムモデル表。 */
    private static Field modelsField;
    /** {@code ItemStackRenderState} のレイヤー配列とレイヤー数。 */
    private static Field layersField;
    private static Field layerCountField;

    /**
     * {@code ModelManager} のモデル表を取り出し、看板アイテムのモデルを自作モデルで包む。
     */
    static void install(Minecraft mc) {
        // Runs only while a level is loaded; otherwise install waits for a later tick.
        if (mc.level == null) {
            return;
        }
        ModelManager manager = mc.getModelManager();
        if (manager == null) {
            return;
        }
        // 立て看板アイテムのモデル ID を集める。
        List<Object> ids = new ArrayList<>();
        // Scans the whole item registry on each call, and install is called every tick.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof StandingSignBlock) {
                // Reads the ITEM_MODEL component of a default stack; items without one are
                // skipped.
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        // アイテムモデルの Map を持つフィールドを探す。
        if (modelsField == null) {
            // Picks the first declared Map field whose map holds an ItemModel under the first sign
            // id; if none matches, install returns and searches again on the next call.
            for (Field field : ModelManager.class.getDeclaredFields()) {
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
        // すでに全て包んであれば何もしない。
        boolean wrapped = true;
        // Ids missing from the map are ignored, so only present, unwrapped models trigger a
        // rewrite.
        for (Object id : ids) {
            ItemModel model = models.get(id);
            if (model != null && !(model instanceof Model)) {
                wrapped = false;
            }
        }
        if (wrapped) {
            return;
        }
        // The field is pointed at a copy instead of changing the existing map in place.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            if (model != null && !(model instanceof Model)) {
                replaced.put(id, new Model(model));
            }
        }
        Reflect.set(modelsField, manager, replaced);
    }

    /** アイテムスタックの看板文字列から看板画像を探す。無ければ {@code null}。 */
    static SignImage find(ItemStack stack) {
        // Only BLOCK_ENTITY_DATA is read, so stacks without it never get an image.
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) {
            return null;
        }
        CompoundTag tag = data.getUnsafe();
        // Slots 0–3 hold front lines and 4–7 hold back lines; entries absent from the data stay
        // null.
        String[] lines = new String[8];
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getListOrEmpty("messages");
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag message = messages.get(i);
            // A non-string tag is passed along as its String.valueOf text instead of being
            // skipped.
            lines[offset + i] = message instanceof StringTag s ? s.value() : String.valueOf(message);
        }
    }

    /**
     * 看板画像を持つアイテムでは、元モデルが追加したレイヤーに特殊レンダラを設定する。
     * 元モデルがレイヤーを追加しなければ新しいレイヤーを追加する。
     */
    private static final class Model implements ItemModel {

        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                           ItemDisplayContext context, ClientLevel level, LivingEntity holder, int seed) {
            // find runs on every update of every wrapped sign item, and only stacks with a
            // matching image take the layer path below.
            SignImage image = SignItems.find(stack);
            if (image == null) {
                delegate.update(state, stack, resolver, context, level, holder, seed);
                return;
            }
            // Both fields are found by type on the first image stack; layerCountField is the int
            // field of ItemStackRenderState.
            if (SignItems.layersField == null) {
                SignItems.layersField = Reflect.fieldOfType(
                        ItemStackRenderState.class, ItemStackRenderState.LayerRenderState[].class);
                SignItems.layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // Comparing the layer count before and after the delegate shows which layers it added.
            // For example, before 0 and after 2 gives the image to layer 0 and a null argument to
            // layer 1, which Renderer skips.
            int before = (int) Reflect.get(SignItems.layerCountField, state);
            delegate.update(state, stack, resolver, context, level, holder, seed);
            int after = (int) Reflect.get(SignItems.layerCountField, state);
            ItemStackRenderState.LayerRenderState[] layers = (ItemStackRenderState.LayerRenderState[])
                    Reflect.get(SignItems.layersField, state);
            if (after > before) {
                // 最初の追加レイヤーに画像を描き、残りは何も描かない。
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                // When the delegate added no layer, a new one is appended just for the image.
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }
            // Adds the image to the state's model identity and marks the state animated.
            state.appendModelIdentityElement(image);
            state.setAnimated();
        }
    }

    /** {@link SignImage} をアイテムとして描く特殊レンダラ。 */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {

        static final Renderer INSTANCE = new Renderer();

        @Override
        public void render(SignImage image, ItemDisplayContext context, PoseStack poseStack,
                           MultiBufferSource buffers, int light, int overlay, boolean foil) {
            // Null arguments come from the extra delegate layers, which Model sets to draw
            // nothing.
            if (image == null) {
                return;
            }
            float scale = 1.0f;
            for (SignImage.Batch batch : image.itemBatches(scale)) {
                // Each batch's texture must be a Tex; its renderType selects the buffer the quads
                // go into.
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
            }
            // Reports to the core that the image was drawn, after its quads are emitted.
            MarumaSign.drawn(image);
        }

        /**
         * The extents are the corners of the unit cube, (0,0,0) and (1,1,1).
         */
        public void getExtents(Set<Vector3f> output) {
            output.add(new Vector3f(0.0f, 0.0f, 0.0f));
            output.add(new Vector3f(1.0f, 1.0f, 1.0f));
        }

        @Override
        public SignImage extractArgument(ItemStack stack) {
            // Uses the same find lookup as Model.update, so both see the same image for a stack.
            return find(stack);
        }
    }
}
