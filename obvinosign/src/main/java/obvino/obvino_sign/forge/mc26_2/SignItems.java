/*
 * Makes sign items whose stored sign text the core maps to an image draw that image, while all
 * other sign items keep their normal look. install wraps each standing-sign item's model in the
 * client's item model map. The wrapper's update reads the stack's block-entity text through find
 * and lets the wrapped model fill the render state. It then points the layers that model added at
 * a shared special renderer that carries the image. That renderer draws the image's item batches
 * and reports each draw to the core.
 */
package obvino.obvino_sign.forge.mc26_2;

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
 * Wraps sign item models so that sign items carrying a MarumaSign image render
 * that image; other sign items render as before.
 */
final class SignItems {

    /**
     * The Map field of ModelManager found by probing, kept once it has been found.
     */
    private static Field modelsField;
    private static Field layersField;
    /**
     * Reflective access to the render state's layer array and layer count, resolved together on
     * the first wrapped update.
     */
    private static Field layerCountField;

    private SignItems() {}

    static void install(Minecraft mc) {
        if (mc.level == null) return;
        ModelManager manager = mc.getModelManager();
        if (manager == null) return;

        List<Object> ids = new ArrayList<>();
        // Only block items whose block is a StandingSignBlock count, and only when their default
        // stack carries an ITEM_MODEL id.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem
                    && blockItem.getBlock() instanceof StandingSignBlock) {
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null) ids.add(id);
            }
        }
        if (ids.isEmpty()) return;

        if (modelsField == null) {
            // Picks the first Map-typed field whose value holds an ItemModel under the first sign
            // id; if none matches, install returns and the search runs again on the next call.
            for (Field field : ModelManager.class.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<Object, Object> map = (Map<Object, Object>) Reflect.get(field, manager);
                if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                    modelsField = field;
                    break;
                }
            }
            if (modelsField == null) return;
        }
        @SuppressWarnings("unchecked")
        Map<Object, ItemModel> models =
                (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
        if (models == null) return;

        boolean allWrapped = true;
        for (Object id : ids) {
            ItemModel model = models.get(id);
            if (model != null && !(model instanceof Model)) allWrapped = false;
        }
        // Returns early once every present sign model is wrapped, so calling this every tick costs
        // only these checks.
        if (allWrapped) return;

        // The wrapping goes into a copy that is then swapped in, leaving the old map object as it
        // was.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            if (model != null && !(model instanceof Model)) {
                replaced.put(id, new Model(model));
            }
        }
        Reflect.set(modelsField, manager, replaced);
    }

    static SignImage find(ItemStack stack) {
        TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // No block-entity data means no image, and the wrapper falls back to the normal model.
        if (data == null) return null;
        CompoundTag tag = data.getUnsafe();
        String[] lines = new String[8];
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        // Front lines fill slots 0 to 3 and back lines fill slots 4 to 7; lines that are missing
        // stay null.
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getListOrEmpty("messages");
        // Reads at most four entries, so a list of two fills only lines[offset] and lines[offset +
        // 1]. Non-string tags are stored as their String.valueOf text.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag message = messages.get(i);
            lines[offset + i] = message instanceof StringTag s ? s.value() : String.valueOf(message);
        }
    }

    private static final class Model implements ItemModel {
        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack,
                           ItemModelResolver resolver, ItemDisplayContext displayContext,
                           ClientLevel level, ItemOwner owner, int seed) {
            SignImage sign = find(stack);
            if (sign == null) {
                delegate.update(state, stack, resolver, displayContext, level, owner, seed);
                return;
            }
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // Layers the delegate adds land at indices from beforeLayers up to afterLayers; for
            // example, 0 before and 2 after gives layer 0 the image and layer 1 a null argument
            // that the renderer skips.
            int beforeLayers = (Integer) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, displayContext, level, owner, seed);
            int afterLayers = (Integer) Reflect.get(layerCountField, state);
            ItemStackRenderState.LayerRenderState[] layers =
                    (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);
            // The first layer added by the delegate draws the sign image; the rest draw nothing.
            if (afterLayers > beforeLayers) {
                layers[beforeLayers].setupSpecialModel(Renderer.INSTANCE, sign);
                for (int i = beforeLayers + 1; i < afterLayers; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                // If the delegate added no layer, a new one is created so the image still draws.
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, sign);
            }
            state.appendModelIdentityElement(sign);
            state.setAnimated();
        }
    }

    private static final class Renderer implements SpecialModelRenderer<SignImage> {
        static final Renderer INSTANCE = new Renderer();

        @Override
        public void submit(SignImage sign, PoseStack poseStack, SubmitNodeCollector collector,
                           int light, int overlay, boolean foil, int outlineColor) {
            // A null argument marks a layer that should draw nothing.
            if (sign == null) return;
            // Draws the image's item batches at scale 1.0, then tells the core that this image was
            // drawn.
            SignRendererBase.submitBatches(sign.itemBatches(1.0), poseStack, collector, light);
            MarumaSign.drawn(sign);
        }

        public void submit(SignImage sign, ItemDisplayContext displayContext, PoseStack poseStack,
                           SubmitNodeCollector collector, int light, int overlay,
                           boolean foil, int outlineColor) {
            // The display context is ignored, so both overloads draw the same way.
            submit(sign, poseStack, collector, light, overlay, foil, outlineColor);
        }

        /**
         * Both getExtents forms report the unit cube from (0,0,0) to (1,1,1).
         */
        public void getExtents(Consumer<Vector3fc> output) {
            output.accept(new Vector3f(0f, 0f, 0f));
            output.accept(new Vector3f(1f, 1f, 1f));
        }

        public void getExtents(Set<Vector3f> output) {
            output.add(new Vector3f(0f, 0f, 0f));
            output.add(new Vector3f(1f, 1f, 1f));
        }

        @Override
        public SignImage extractArgument(ItemStack stack) {
            // Uses the same lookup as the wrapper, so the argument is null for stacks without an
            // image.
            return find(stack);
        }
    }
}
