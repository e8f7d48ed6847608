/*
 * Makes sign items that carry sign text draw their image. install runs while a level is loaded: it
 * collects the item model ids of standing-sign block items, finds the ModelManager map keyed by
 * those ids through reflection, and swaps in a copy where each sign model is wrapped in Model.
 * Model.update reads the stack's stored sign lines and asks the core for an image. When there is
 * one, it points the wrapped model's render layers at Renderer, which submits the image's item
 * batches. Stacks without an image are left entirely to the wrapped model.
 */
package obvino.obvino_sign.neoforge.mc1_21_11;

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
 * Sign items with text draw their image by wrapping the standing-sign item
 * models in the model manager.
 */
final class SignItems {

    /**
     * Reflected fields, found on first need and reused for all later calls.
     */
    private static Field modelsField;
    private static Field layersField;
    private static Field layerCountField;

    private SignItems() {}

    static void install(Minecraft mc) {
        // Without a level, the call returns early; Adapter calls install again on every tick, so
        // it retries.
        if (mc.level == null) return;
        ModelManager manager = mc.getModelManager();
        if (manager == null) return;

        List<Object> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem bi && bi.getBlock() instanceof StandingSignBlock) {
                // The model id comes from the ITEM_MODEL component of a default stack of the item;
                // items without one are skipped.
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null) ids.add(id);
            }
        }
        if (ids.isEmpty()) return;

        if (modelsField == null) {
            // find the map field whose value for a sign model id is an item model
            for (Field field : ModelManager.class.getDeclaredFields()) {
                // Only Map fields are tried; the first one whose value for the first sign id is an
                // ItemModel is taken.
                if (!Map.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                Map<?, ?> map = (Map<?, ?>) Reflect.get(field, manager);
                if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                    modelsField = field;
                    break;
                }
            }
            // With no matching field, the call gives up for now and scans again on the next call.
            if (modelsField == null) return;
        }
        @SuppressWarnings("unchecked")
        Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
        if (models == null) return;

        boolean wrapped = true;
        for (Object id : ids) {
            ItemModel model = models.get(id);
            // Ids with no model in the map do not prevent the early return; only an unwrapped
            // model does.
            if (model != null && !(model instanceof Model)) wrapped = false;
        }
        if (wrapped) return;

        // Edits a copy and then points the field at it, leaving the map read above unchanged. If
        // the field later holds a new map with plain sign models, the next call wraps them again.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            if (model != null && !(model instanceof Model)) replaced.put(id, new Model(model));
        }
        Reflect.set(modelsField, manager, replaced);
    }

    static SignImage find(ItemStack stack) {
        TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // Items without stored block-entity data have no sign text and therefore no image.
        if (data == null) return null;
        CompoundTag tag = data.getUnsafe();
        // Slots 0 to 3 take the front lines and 4 to 7 the back lines; a missing side or message
        // leaves its slots null, so a front with two messages and no back fills only slots 0 and
        // 1.
        String[] lines = new String[8];
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getListOrEmpty("messages");
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag message = messages.get(i);
            // String tags give their value; any other tag type falls back to its string form.
            lines[offset + i] = message instanceof StringTag s ? s.value() : String.valueOf(message);
        }
    }

    /** Draws the glyphs and forwards everything to the wrapped model. */
    private static final class Model implements ItemModel {

        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                           ItemDisplayContext context, ClientLevel level, ItemOwner entity, int seed) {
            SignImage image = find(stack);
            if (image == null) {
                // With no image, the wrapped model alone fills the state.
                delegate.update(state, stack, resolver, context, level, entity, seed);
                return;
            }
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            int before = (int) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, context, level, entity, seed);
            int after = (int) Reflect.get(layerCountField, state);
            ItemStackRenderState.LayerRenderState[] layers =
                    (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);
            // For example, with 0 layers before and 2 after, layer 0 draws the image and layer 1
            // gets a null argument, which Renderer.submit skips.
            if (after > before) {
                // the first layer added by the wrapped model carries the image;
                // the remaining ones are switched to draw nothing
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++) layers[i].setupSpecialModel(Renderer.INSTANCE, null);
            } else {
                // If the wrapped model added no layer, a new one is opened for the image.
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }
            // Adds the image to the state's model identity, alongside the wrapped model's own
            // elements.
            state.appendModelIdentityElement(image);
            state.setAnimated();
        }
    }

    private static final class Renderer implements SpecialModelRenderer<SignImage> {

        static final Renderer INSTANCE = new Renderer();

        public void submit(SignImage spec, PoseStack poseStack, SubmitNodeCollector collector,
                           int light, int overlay, boolean hasFoil, int outlineColor) {
            // Null arrives for the extra layers blanked in Model.update, so those layers draw
            // nothing.
            if (spec == null) return;
            SignRendererBase.submitBatches(spec.itemBatches(1.0), poseStack, collector, light);
            MarumaSign.drawn(spec);
        }

        @Override
        public void submit(SignImage spec, ItemDisplayContext context, PoseStack poseStack,
                           SubmitNodeCollector collector, int light, int overlay, boolean hasFoil, int outlineColor) {
            submit(spec, poseStack, collector, light, overlay, hasFoil, outlineColor);
        }

        public void getExtents(Consumer<Vector3fc> vectorConsumer) {
            // Both overloads report the unit cube from (0, 0, 0) to (1, 1, 1) as the drawn bounds.
            vectorConsumer.accept(new Vector3f(0f, 0f, 0f));
            vectorConsumer.accept(new Vector3f(1f, 1f, 1f));
        }

        public void getExtents(Set<Vector3f> vectorSet) {
            vectorSet.add(new Vector3f(0f, 0f, 0f));
            vectorSet.add(new Vector3f(1f, 1f, 1f));
        }

        @Override
        public SignImage extractArgument(ItemStack stack) {
            // Uses the same lookup as Model.update, so the argument is null whenever the stack
            // yields no image.
            return find(stack);
        }
    }
}
