/*
 * Wraps the item model of every standing-sign block item so that a sign item whose stored text
 * yields a sign image is drawn as that image. install collects the model ids of those items and
 * finds the model map inside ModelManager by reflection. It then writes back a copy of that map in
 * which each unwrapped model is replaced by a Model wrapper. During item rendering the wrapper
 * lets the original model add its layers, then points them at the image renderer; stacks without
 * an image fall through unchanged. The reflected fields are cached in static fields shared by
 * every call.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

// 立て看板アイテムの item model を包み、看板画像を特殊モデルとして描画する。
final class SignItems {

    /**
     * Stays null until a probe succeeds, so install probes again on each call until a matching map
     * field is found.
     */
    private static Field modelsField;
    /**
     * Resolved lazily on the first update that has an image, looked up by field type on
     * ItemStackRenderState.
     */
    private static Field layersField;
    private static Field layerCountField;

    private SignItems() {
    }

    /**
     * Returns silently when there is no level, no model manager, no sign item with a model id, or
     * no map field matched; it is safe to call repeatedly.
     */
    static void install(Minecraft mc) {
        if (mc.level == null)
            return;

        ModelManager manager = mc.getModelManager();
        if (manager == null)
            return;

        // Model ids are held as Object, so no particular key class is assumed.
        List<Object> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem block && block.getBlock() instanceof StandingSignBlock) {
                // Reads the model id from a default stack of the item; items without that
                // component are skipped.
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null)
                    ids.add(id);
            }
        }
        if (ids.isEmpty())
            return;

        if (modelsField == null) {
            // The first declared Map field whose current value maps the first sign id to an
            // ItemModel is taken, so the probe depends on that one id being present.
            for (Field field : ModelManager.class.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType()))
                    continue;
                field.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<Object, Object> map = (Map<Object, Object>) Reflect.get(field, manager);
                if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                    modelsField = field;
                    break;
                }
            }
            if (modelsField == null)
                return;
        }

        @SuppressWarnings("unchecked")
        Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
        if (models == null)
            return;

        // Stays true when every present model is already a Model; ids with no model are ignored,
        // so a map holding none of them also leaves it true.
        boolean wrapped = true;
        for (Object id : ids) {
            ItemModel model = models.get(id);
            if (model != null && !(model instanceof Model))
                wrapped = false;
        }
        if (wrapped)
            return;

        // The replacement is built on a copy and written back as a whole field, so the existing
        // map object is never changed.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            if (model != null && !(model instanceof Model))
                replaced.put(id, new Model(model));
        }
        Reflect.set(modelsField, manager, replaced);
    }

    /**
     * Delegating item model that replaces the original model's layers with the sign image whenever
     * the stack carries one.
     */
    private static final class Model implements ItemModel {

        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(
                ItemStackRenderState state,
                ItemStack stack,
                ItemModelResolver resolver,
                ItemDisplayContext context,
                ClientLevel level,
                LivingEntity entity,
                int seed
        ) {
            SignImage image = SignItems.find(stack);
            if (image == null) {
                delegate.update(state, stack, resolver, context, level, entity, seed);
                return;
            }

            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class, ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }

            // The layer count is read before and after the delegate runs to learn which layer
            // indices it appended; for example, with before 0 and after 2, layer 0 draws the image
            // and layer 1 gets a null argument.
            int before = (int) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, context, level, entity, seed);
            int after = (int) Reflect.get(layerCountField, state);

            ItemStackRenderState.LayerRenderState[] layers
                    = (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);

            // 元モデルが追加したレイヤーを看板画像の描画に置き換え、残りは空にする
            if (after > before) {
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++)
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
            } else {
                // When the delegate added no layer, a new one is created so the image is still
                // drawn.
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }
        }

    }

    /**
     * Stateless, so one shared instance serves every wrapped model.
     */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {

        static final Renderer INSTANCE = new Renderer();

        @Override
        public SignImage extractArgument(ItemStack stack) {
            return find(stack);
        }

        @Override
        public void render(
                SignImage image,
                ItemDisplayContext context,
                PoseStack poseStack,
                MultiBufferSource buffers,
                int light,
                int overlay,
                boolean foil
        ) {
            // Layers blanked with a null argument draw nothing.
            if (image == null)
                return;
            // Each batch texture is cast to Tex, so batches must carry Tex textures; the render
            // type of the batch picks the buffer.
            for (SignImage.Batch batch : image.itemBatches(1.0))
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
            MarumaSign.drawn(image);
        }

    }

    // アイテムのブロックエンティティデータから表裏の看板文字列を直接読む。
    static SignImage find(ItemStack stack) {
        // Returns null when the stack has no block entity data; otherwise the result is whatever
        // MarumaSign.itemSign gives for the eight lines.
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null)
            return null;

        CompoundTag tag = data.getUnsafe();
        // Slots 0 to 3 hold the front lines and 4 to 7 the back lines; missing lines stay null, so
        // a front with two messages fills slots 0 and 1 only.
        String[] lines = new String[8];
        // A missing side is read as an empty compound and leaves its four slots null.
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getListOrEmpty("messages");
        // At most four messages per side are read; any extra entries are ignored.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag message = messages.get(i);
            // A StringTag gives its raw value; any other tag type is stored as its string form.
            lines[offset + i] = message instanceof StringTag string ? string.value() : String.valueOf(message);
        }
    }

}
