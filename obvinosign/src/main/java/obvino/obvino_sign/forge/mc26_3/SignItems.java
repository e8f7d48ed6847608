/*
 * Makes sign items render with MarumaSign's image when MarumaSign recognises their stored block
 * entity text; other items keep their normal model. install runs every tick: it collects the item
 * model ids of items that place standing sign blocks, finds the ModelManager map holding those ids
 * by probing its Map fields, and wraps each model in Model. At render time Model.update calls
 * find, which reads the sign text from the stack. On a match, update routes the layers to
 * Renderer, which submits the image batches and reports the draw to MarumaSign.
 */
package obvino.obvino_sign.forge.mc26_3;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StandingSignBlock;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * 看板アイテムのモデルをMarumaSignの映像に差し替える
 */
final class SignItems {

    /**
     * Cached once a probe finds the ModelManager map keyed by item model id; until one is found,
     * install returns and probes again on the next tick.
     */
    private static Field modelsField;
    /** 看板アイテムのモデル (ItemStackRenderState#layersのフィールド) */
    private static Field layersField;
    /**
     * int field of ItemStackRenderState, read as the layer count before and after the delegate
     * runs.
     */
    private static Field layerCountField;

    private SignItems() {
    }

    /** 看板アイテムのモデルを差し替える */
    static void install(Minecraft mc) {
        if (mc.level == null) {
            return;
        }

        ModelManager manager = mc.getModelManager();
        if (manager == null) {
            return;
        }

        List<Object> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof BlockItem)) {
                continue;
            }
            Block block = ((BlockItem) item).getBlock();
            if (!(block instanceof StandingSignBlock)) {
                continue;
            }
            Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
            if (id != null) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return;
        }

        // ModelManagerのフィールドから、看板アイテムのモデルを持つMapを探す
        if (modelsField == null) {
            // Probes each declared Map field, making it accessible before reading, and keeps the
            // first one whose value for the first collected id is an ItemModel.
            for (Field field : ModelManager.class.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                Map<Object, Object> map = (Map<Object, Object>) Reflect.get(field, manager);
                if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                    modelsField = field;
                    break;
                }
            }
            if (modelsField == null) {
                return;
            }
        }

        Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
        if (models == null) {
            return;
        }

        // Install returns unless at least one id still maps to an unwrapped model, so repeated
        // ticks cost only this scan.
        boolean wrapped = true;
        for (Object id : ids) {
            ItemModel model = models.get(id);
            if (model != null && !(model instanceof Model)) {
                wrapped = false;
            }
        }

        if (wrapped) {
            return;
        }

        // Wraps the models in a copy that is stored back through the field, leaving the existing
        // map unchanged.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            if (model != null && !(model instanceof Model)) {
                replaced.put(id, new Model(model));
            }
        }

        Reflect.set(modelsField, manager, replaced);
    }

    /** @return 引数のstackのNBTから読み取った看板、見つからないならnull */
    static SignImage find(ItemStack stack) {
        TypedEntityData<?> data = (TypedEntityData<?>) stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) {
            return null;
        }

        CompoundTag tag = data.getUnsafe();

        // Slots 0 to 3 take the front lines and slots 4 to 7 the back. Missing tags or messages
        // leave nulls, so front messages a, b, c, d with no back_text give a, b, c, d, null, null,
        // null, null.
        String[] lines = new String[8];
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);

        // The result of MarumaSign.itemSign is returned as is, and update treats null as no image.
        return MarumaSign.itemSign(lines);
    }

    /** 引数の「front_text」/「back_text」のサブタグにある看板の文字をlinesにコピーする */
    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getListOrEmpty("messages");

        // Reads at most four messages; a message that is not a StringTag is stored as its
        // String.valueOf text.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag message = messages.get(i);
            lines[offset + i] = message instanceof StringTag ? ((StringTag) message).value() : String.valueOf(message);
        }
    }

    /** 看板アイテムのモデルをラップするラッパー */
    private static final class Model implements ItemModel {

        private final ItemModel delegate;

        /** @param delegate 設定されていた、看板アイテムの元の見た目 */
        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext context, ClientLevel level, ItemOwner owner,
                           int seed) {
            // A stack without a recognised image renders exactly as before, through the delegate
            // alone.
            SignImage image = find(stack);
            if (image == null) {
                delegate.update(state, stack, resolver, context, level, owner, seed);
                return;
            }

            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class, ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }

            // Comparing the layer count before and after shows which layers the delegate added.
            // With before 0 and after 2, layer 0 gets the image and layer 1 gets a null argument,
            // which Renderer.submit skips, so the image is drawn once in place of the original
            // look.
            int before = (int) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, context, level, owner, seed);
            int after = (int) Reflect.get(layerCountField, state);

            ItemStackRenderState.LayerRenderState[] layers = (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);
            if (after > before) {
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                // When the delegate added no layer, a fresh layer is created to carry the image.
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }

            // Adds the image to the render state's identity and marks the state animated, so
            // states holding different images are not treated as the same.
            state.appendModelIdentityElement(image);
            state.setAnimated();
        }
    }

    /**
     * 看板アイテムの描画時にMarumaSignのバッチを引き渡す。
     */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {

        static final Renderer INSTANCE = new Renderer();

        @Override
        public void submit(SignImage image, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outlineColor) {
            // Null arguments come from the extra layers that update sets up, and they draw
            // nothing.
            if (image == null) {
                return;
            }
            // Hands the image's item batches to SignRendererBase, then reports the draw to
            // MarumaSign.
            SignRendererBase.submitBatches(image.itemBatches(1.0D), poseStack, collector, light);
            MarumaSign.drawn(image);
        }

        // 別の形のsubmit / getExtents

        public void submit(SignImage image, ItemDisplayContext displayContext, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outlineColor) {
            submit(image, poseStack, collector, light, overlay, foil, outlineColor);
        }

        public void getExtents(Consumer<Vector3fc> output) {
            // Reports the unit cube, from 0 to 1 on each axis, as the renderer's extents.
            output.accept(new Vector3f(0F, 0F, 0F));
            output.accept(new Vector3f(1F, 1F, 1F));
        }

        public void getExtents(Set<Vector3f> output) {
            output.add(new Vector3f(0F, 0F, 0F));
            output.add(new Vector3f(1F, 1F, 1F));
        }

        @Override
        public SignImage extractArgument(ItemStack stack) {
            // Lets the game derive the argument straight from the stack, using the same NBT read
            // that update uses.
            return SignItems.find(stack);
        }
    }
}
