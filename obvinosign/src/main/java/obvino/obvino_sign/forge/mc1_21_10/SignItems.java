/*
 * Makes sign items draw as images. On each tick, install swaps the item models of standing sign
 * items in the ModelManager's model map for wrapping Model instances. When a stack renders,
 * Model.update calls find, which reads the eight text lines from the stack's block_entity_data and
 * asks MarumaSign for an image. If one exists, the layers the wrapped model produced are pointed
 * at Renderer's special model, which draws the image's item batches. The reflective fields for the
 * model map and the render-state layers are found on first use and cached in statics.
 */
package obvino.obvino_sign.forge.mc1_21_10;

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
 * Sign items.
 *
 * <p>A sign item carrying {@code block_entity_data} whose text makes an image is drawn as that
 * image.
 */
final class SignItems {
    /**
     * Found by probing ModelManager's Map fields for the one that maps the first sign model id to
     * an ItemModel.
     */
    private static Field modelsField;
    /**
     * Set together with layerCountField on the first image stack, so the single null check in
     * Model.update covers both.
     */
    private static Field layersField;
    private static Field layerCountField;

    private SignItems() {
    }

    /**
     * Wraps the item models of standing sign items in the model manager's map. Does nothing once
     * every one of them is wrapped.
     */
    static void install(Minecraft mc) {
        // With no world loaded it returns and tries again on the next tick.
        if (mc.level == null) {
            return;
        }
        ModelManager manager = mc.getModelManager();
        if (manager == null) {
            return;
        }
        List<Object> ids = new ArrayList<>();
        // Gathers the model id of each registered block item whose block is a StandingSignBlock;
        // items without an item_model component are skipped.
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
            // The model map is not named here, so each Map field is read in turn and the first
            // whose value for ids.get(0) is an ItemModel is taken.
            for (Field field : ModelManager.class.getDeclaredFields()) {
                if (Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    Map<?, ?> map = (Map<?, ?>) Reflect.get(field, manager);
                    if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                        modelsField = field;
                        break;
                    }
                }
            }
            // No match leaves modelsField null, so the probe runs again next tick.
            if (modelsField == null) {
                return;
            }
        }
        Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
        if (models == null) {
            return;
        }
        // Ids missing from the map don't count against wrapped; only present, unwrapped models
        // force a rewrite.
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
        // Builds a copy and writes it back with one field assignment, so the original map object
        // is never changed.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            // Models that are already a Model are skipped, so nothing is wrapped twice; if a
            // reload replaces the map, the next tick wraps the new entries.
            if (model != null && !(model instanceof Model)) {
                replaced.put(id, new Model(model));
            }
        }
        Reflect.set(modelsField, manager, replaced);
    }

    /**
     * Returns null when the stack has no block entity data; otherwise front lines fill slots 0-3
     * and back lines slots 4-7, and missing lines stay null for MarumaSign.itemSign to judge.
     */
    static SignImage find(ItemStack stack) {
        TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) {
            return null;
        }
        CompoundTag tag = data.getUnsafe();
        String[] lines = new String[8];
        // A missing front_text or back_text gives an empty tag, so readLines leaves those four
        // slots null.
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getListOrEmpty("messages");
        // Reads at most four messages; a list of two fills offset and offset+1 and leaves the rest
        // null.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag message = messages.get(i);
            // Non-string tags fall back to their textual form.
            lines[offset + i] = message instanceof StringTag ? ((StringTag) message).value() : String.valueOf(message);
        }
    }

    /**
     * Stands in for a sign item's model and passes any stack without an image straight to the
     * wrapped model.
     */
    private static final class Model implements ItemModel {
        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                ItemDisplayContext context, ClientLevel level, ItemOwner owner, int seed) {
            SignImage image = find(stack);
            if (image == null) {
                delegate.update(state, stack, resolver, context, level, owner, seed);
                return;
            }
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // Layer counts taken before and after the wrapped update show which layers it added.
            // With before 0 and after 2, layer 0 gets the image and layer 1 gets a null argument
            // that Renderer.submit ignores, so only the image draws. If the wrapped model adds no
            // layer, a new one carries the image.
            int before = (int) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, context, level, owner, seed);
            int after = (int) Reflect.get(layerCountField, state);
            ItemStackRenderState.LayerRenderState[] layers =
                    (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);
            if (after > before) {
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }
            // Adds the image to the state's model identity, so states built from different images
            // differ, and flags the state as animated.
            state.appendModelIdentityElement(image);
            state.setAnimated();
        }
    }

    /** Draws a SignImage's item batches in place of the item's model. */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {
        /**
         * Holds no state, so one shared instance serves every layer.
         */
        static final Renderer INSTANCE = new Renderer();

        /**
         * A null image, as on the extra layers set up in Model.update, draws nothing.
         */
        public void submit(SignImage image, PoseStack poseStack, SubmitNodeCollector collector, int light,
                int overlay, boolean foil, int outlineColor) {
            if (image == null) {
                return;
            }
            SignRendererBase.submitBatches(image.itemBatches(1.0), poseStack, collector, light);
            MarumaSign.drawn(image);
        }

        /**
         * The display context is ignored; every context draws the same batches.
         */
        @Override
        public void submit(SignImage image, ItemDisplayContext context, PoseStack poseStack,
                SubmitNodeCollector collector, int light, int overlay, boolean foil, int outlineColor) {
            submit(image, poseStack, collector, light, overlay, foil, outlineColor);
        }

        /**
         * Both overloads report the unit cube from (0,0,0) to (1,1,1) as the model's extents.
         */
        public void getExtents(Consumer<Vector3fc> output) {
            output.accept(new Vector3f(0.0f, 0.0f, 0.0f));
            output.accept(new Vector3f(1.0f, 1.0f, 1.0f));
        }

        public void getExtents(Set<Vector3f> output) {
            output.add(new Vector3f(0.0f, 0.0f, 0.0f));
            output.add(new Vector3f(1.0f, 1.0f, 1.0f));
        }

        /**
         * Derived through find, so stacks whose text makes no image yield null.
         */
        @Override
        public SignImage extractArgument(ItemStack stack) {
            return find(stack);
        }
    }
}
