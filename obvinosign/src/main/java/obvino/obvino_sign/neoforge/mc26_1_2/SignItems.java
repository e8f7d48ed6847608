/*
 * Adds a hologram to sign items by wrapping their loaded item models. install runs each client
 * tick: it finds the item-model ids of standing-sign block items, locates ModelManager's
 * id-to-model map by reflection, and writes back a copy in which those models are wrapped. When a
 * wrapped model renders a stack whose block-entity data yields a SignImage, it attaches Renderer
 * to the render layers. Renderer then submits the image's batches. Stacks without that data fall
 * through to the original model unchanged.
 */
package obvino.obvino_sign.neoforge.mc26_1_2;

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
 * Sign items get their own hologram: a {@link SpecialModelRenderer} layer that
 * is added only when the stack carries MarumaSign hologram text. It is
 * attached to {@code ModelManager}'s loaded sign item models by replacing
 * them with wrappers in a copied map.
 */
final class SignItems {

    /** The loader-side model storage, found once by type and content. */
    private static Field modelsField;
    /**
     * Both state fields are resolved on the first hologram update and cached for later calls.
     */
    private static Field layersField;
    private static Field layerCountField;

    private SignItems() {
    }

    /**
     * Runs each tick and returns early while there is no level or model manager.
     */
    static void install(Minecraft mc) {
        if (mc.level == null) {
            return;
        }
        ModelManager manager = mc.getModelManager();
        if (manager == null) {
            return;
        }
        // Only block items whose block is a StandingSignBlock count, and only when their default
        // stack has an item-model id.
        List<Object> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem block
                    && block.getBlock() instanceof StandingSignBlock) {
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        // The map is recognised by content: it is the first Map field whose value for the first
        // sign id is an ItemModel. The field is then cached for the rest of the session.
        if (modelsField == null) {
            for (Field field : ModelManager.class.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<Object, Object> map = (Map<Object, Object>) Reflect.get(field, manager);
                if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                    modelsField = field;
                    break;
                }
            }
            if (modelsField == null) {
                return; // unrecognized loader internals: vanilla rendering only
            }
        }
        @SuppressWarnings("unchecked")
        Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
        if (models == null) {
            return;
        }
        // Ids with no model count as wrapped. After a resource reload puts new, unwrapped models
        // in place, this check fails again and they are wrapped on that tick. Otherwise the map is
        // left untouched.
        boolean allWrapped = true;
        for (Object id : ids) {
            ItemModel model = models.get(id);
            if (model != null && !(model instanceof Model)) {
                allWrapped = false;
            }
        }
        if (allWrapped) {
            return;
        }
        // The stored map is never mutated; a HashMap copy with the wrapped entries replaces it
        // through the field.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            if (model != null && !(model instanceof Model)) {
                replaced.put(id, new Model(model));
            }
        }
        Reflect.set(modelsField, manager, replaced);
    }

    /** The hologram texts carried by a stack, when it is a MarumaSign item. */
    static SignImage find(ItemStack stack) {
        TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) {
            return null;
        }
        CompoundTag tag = data.getUnsafe();
        String[] lines = new String[8];
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    /**
     * Reads at most four entries. Missing rows stay null: with two messages and base 4, only
     * lines[4] and lines[5] are set. Non-string tags are stored as String.valueOf(tag).
     */
    private static void readLines(CompoundTag text, String[] lines, int base) {
        ListTag messages = text.getListOrEmpty("messages");
        for (int row = 0; row < 4 && row < messages.size(); row++) {
            Tag tag = messages.get(row);
            lines[base + row] = tag instanceof StringTag string
                    ? string.value() : String.valueOf(tag);
        }
    }

    /** Wraps one loaded sign item model: the delegate updates the layer. */
    private static final class Model implements ItemModel {

        /**
         * The original loaded model, which still builds the normal item layers.
         */
        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        /**
         * Counts layers before and after the delegate runs, so the layers it added can be
         * identified.
         */
        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                           ItemDisplayContext context, ClientLevel level, ItemOwner owner, int seed) {
            SignImage image = find(stack);
            if (image == null) {
                delegate.update(state, stack, resolver, context, level, owner, seed);
                return;
            }
            // The layer array and the layer count are the first fields of those types found on
            // ItemStackRenderState.
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            int before = (int) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, context, level, owner, seed);
            int after = (int) Reflect.get(layerCountField, state);
            var layers = (ItemStackRenderState.LayerRenderState[])
                    Reflect.get(layersField, state);
            // The first new layer carries the image and any further new layers get a null
            // argument, which Renderer.submit skips. With before 0 and after 3, layer 0 draws the
            // hologram and layers 1 and 2 draw nothing. If the delegate added no layer, a fresh
            // one is created for the image.
            if (after > before) {
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int index = before + 1; index < after; index++) {
                    layers[index].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }
            // Make the image part of the model identity and redraw every frame.
            state.appendModelIdentityElement(image);
            state.setAnimated();
        }
    }

    /** Draws the hologram batches of an item sign. */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {

        /**
         * Stateless, so one instance serves every layer.
         */
        static final Renderer INSTANCE = new Renderer();

        @Override
        public void submit(SignImage image, PoseStack pose, SubmitNodeCollector collector, int light,
                           int overlay, boolean foil, int outlineColor) {
            // Layers set up with a null argument end up here and draw nothing.
            if (image == null) {
                return;
            }
            // Item batches at scale 1.0 are submitted with the item's light value; MarumaSign is
            // told the image was drawn after its batches are queued.
            SignRendererBase.submitBatches(image.itemBatches(1.0), pose, collector, light);
            MarumaSign.drawn(image);
        }

        /**
         * Accepts the display context but ignores it, delegating to the context-free submit.
         */
        public void submit(SignImage image, ItemDisplayContext context, PoseStack pose,
                           SubmitNodeCollector collector, int light, int overlay, boolean foil,
                           int outlineColor) {
            this.submit(image, pose, collector, light, overlay, foil, outlineColor);
        }

        /**
         * Reports the unit cube from (0,0,0) to (1,1,1) as the drawn bounds.
         */
        public void getExtents(Consumer<Vector3fc> output) {
            output.accept(new Vector3f(0.0f, 0.0f, 0.0f));
            output.accept(new Vector3f(1.0f, 1.0f, 1.0f));
        }

        /**
         * Same unit-cube bounds, for callers that collect into a Set.
         */
        public void getExtents(Set<Vector3f> output) {
            output.add(new Vector3f(0.0f, 0.0f, 0.0f));
            output.add(new Vector3f(1.0f, 1.0f, 1.0f));
        }

        /** The hologram carried by the stack, if any. */
        @Override
        public SignImage extractArgument(ItemStack stack) {
            // Uses the same lookup as Model.update, so it returns null for stacks without hologram
            // text.
            return find(stack);
        }
    }
}
