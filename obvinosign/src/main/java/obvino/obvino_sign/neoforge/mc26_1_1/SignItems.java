/*
 * Draws sign images on sign items by swapping the client's item models. install, called each tick
 * by Adapter, finds the item-model ids of standing sign items and wraps each one in Model by
 * replacing the model map inside ModelManager. When an item is rendered, Model.update reads the
 * front and back lines from its block-entity data through find. If MarumaSign.itemSign returns an
 * image, the delegate's new layers are pointed at the shared Renderer, which draws the image's
 * item batches. The reflected fields are found once and cached in static fields.
 */
package obvino.obvino_sign.neoforge.mc26_1_1;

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
 * Draws the sign image on sign items, detected from the item's block-entity
 * data when it is rendered.
 */
final class SignItems {
    private SignItems() {}

    /**
     * Found lazily by probing the client classes and reused across every install and update call.
     */
    private static Field modelsField;
    private static Field layersField;
    private static Field layerCountField;

    /** Wraps the item model of every standing sign item so its sign image is drawn. */
    static void install(Minecraft mc) {
        // Nothing is done before a world is loaded. Because Adapter calls this every tick, any
        // early return here is simply retried later.
        if (mc.level == null) {
            return;
        }
        ModelManager models = mc.getModelManager();
        if (models == null) {
            return;
        }
        // An id can appear more than once when items share a model id; the wrap checks below
        // tolerate this.
        List<Object> ids = new ArrayList<>();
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
        // Picks the first Map-typed declared field of ModelManager whose current value maps the
        // first sign id to an ItemModel. If none matches, the method returns and the search runs
        // again on the next call.
        if (modelsField == null) {
            for (Field field : ModelManager.class.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<Object, Object> probe = (Map<Object, Object>) Reflect.get(field, models);
                if (probe == null) {
                    continue;
                }
                Object model = probe.get(ids.get(0));
                if (model instanceof ItemModel) {
                    modelsField = field;
                    break;
                }
            }
            if (modelsField == null) {
                return;
            }
        }
        @SuppressWarnings("unchecked")
        Map<Object, ItemModel> map = (Map<Object, ItemModel>) Reflect.get(modelsField, models);
        if (map == null) {
            return;
        }
        // Stays true when every present model is already a Model, or when no id is in the map, so
        // later ticks skip the copy.
        boolean alreadyWrapped = true;
        for (Object id : ids) {
            ItemModel current = map.get(id);
            if (current != null && !(current instanceof Model)) {
                alreadyWrapped = false;
            }
        }
        if (alreadyWrapped) {
            return;
        }
        // Copies the map, wraps the unwrapped entries and sets the field to the copy, leaving the
        // old map object unchanged.
        Map<Object, ItemModel> replaced = new HashMap<>(map);
        for (Object id : ids) {
            ItemModel current = replaced.get(id);
            if (current != null && !(current instanceof Model)) {
                replaced.put(id, new Model(current));
            }
        }
        Reflect.set(modelsField, models, replaced);
    }

    /** The sign image on an item, or {@code null} when it has none. */
    static SignImage find(ItemStack stack) {
        // Items with no block-entity data have no image.
        TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) {
            return null;
        }
        CompoundTag nbt = data.getUnsafe();
        // Slots 0 to 3 take the front lines and slots 4 to 7 the back lines. Lines missing from
        // the data stay null.
        String[] lines = new String[8];
        readLines(nbt.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(nbt.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    /**
     * Reads at most four entries. A non-string tag falls back to its String.valueOf form rather
     * than being skipped.
     */
    private static void readLines(CompoundTag text, String[] into, int offset) {
        ListTag messages = text.getListOrEmpty("messages");
        for (int i = 0; i < 4 && i < messages.size(); ++i) {
            Tag tag = messages.get(i);
            into[offset + i] = tag instanceof StringTag
                    ? ((StringTag) tag).value()
                    : String.valueOf(tag);
        }
    }

    /** Wraps the item model; when the item carries a sign image, its layers draw that image. */
    private static final class Model implements ItemModel {
        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(
                ItemStackRenderState render,
                ItemStack stack,
                ItemModelResolver resolver,
                ItemDisplayContext context,
                ClientLevel level,
                ItemOwner owner,
                int seed) {
            // Items without an image render exactly as the wrapped model would.
            SignImage image = find(stack);
            if (image == null) {
                delegate.update(render, stack, resolver, context, level, owner, seed);
                return;
            }
            // Both fields are found by type: the layer array and the int holding the number of
            // layers in use.
            if (layersField == null) {
                layersField = Reflect.fieldOfType(
                        ItemStackRenderState.class, ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // The layer counts before and after the delegate show which layers it added. For
            // example, before 0 and after 2 gives layer 0 the image and layer 1 a null argument,
            // so the Renderer draws nothing for layer 1. If the delegate added no layer, one new
            // layer carries the image.
            int before = (int) Reflect.get(layerCountField, render);
            delegate.update(render, stack, resolver, context, level, owner, seed);
            int after = (int) Reflect.get(layerCountField, render);
            ItemStackRenderState.LayerRenderState[] layers =
                    (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, render);
            if (after > before) {
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; ++i) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                render.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }
            render.appendModelIdentityElement(image);
            render.setAnimated();
        }
    }

    /** Special model renderer that draws the sign image. */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {
        /**
         * Stateless, so one shared instance serves every layer.
         */
        static final Renderer INSTANCE = new Renderer();

        @Override
        public void submit(
                SignImage argument,
                PoseStack pose,
                SubmitNodeCollector collector,
                int light,
                int overlay,
                boolean hasFoil,
                int outlineColor) {
            // Only the extra layers that Model.update set up with null reach this path.
            if (argument == null) {
                return;
            }
            // Draws at item scale 1.0, then reports the image as drawn, as the block renderer
            // does.
            SignRendererBase.submitBatches(argument.itemBatches(1.0), pose, collector, light);
            MarumaSign.drawn(argument);
        }

        // Overload taking the display context; draws the same way.
        public void submit(
                SignImage argument,
                ItemDisplayContext displayContext,
                PoseStack pose,
                SubmitNodeCollector collector,
                int light,
                int overlay,
                boolean hasFoil,
                int outlineColor) {
            submit(argument, pose, collector, light, overlay, hasFoil, outlineColor);
        }

        /**
         * Both overloads report the same unit cube, from (0,0,0) to (1,1,1).
         */
        public void getExtents(Consumer<Vector3fc> output) {
            output.accept(new Vector3f(0.0F, 0.0F, 0.0F));
            output.accept(new Vector3f(1.0F, 1.0F, 1.0F));
        }

        public void getExtents(Set<Vector3f> output) {
            output.add(new Vector3f(0.0F, 0.0F, 0.0F));
            output.add(new Vector3f(1.0F, 1.0F, 1.0F));
        }

        /**
         * Looks up the image the same way Model.update does, from the stack's block-entity data.
         */
        @Override
        public SignImage extractArgument(ItemStack stack) {
            return SignItems.find(stack);
        }
    }
}
