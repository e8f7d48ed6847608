/*
 * Makes standing sign items draw MarumaSign images. install collects the model id of each standing
 * sign item and finds the ModelManager map holding item models by probing its Map fields. It then
 * swaps in a copy of that map with each sign model wrapped in Model. Model asks find for an image
 * from the stack's stored sign text. With no image it acts as the wrapped model; otherwise it
 * points the layers the wrapped model produced at Renderer, which submits the image's item
 * batches. The reflected fields are cached in statics after their first lookup.
 */
package obvino.obvino_sign.neoforge.mc26_1;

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
 * Wraps the standing sign item models. When an item's sign text yields a
 * MarumaSign image, {@link Model} draws that image; otherwise it delegates to
 * the original model.
 */
final class SignItems {

    private SignItems() {}

    /**
     * Called on every tick by Adapter. The early exits keep repeat calls cheap, and if the map is
     * later replaced with unwrapped models, the next call wraps them again.
     */
    static void install(Minecraft mc) {
        if (mc.level == null) {
            return;
        }
        ModelManager manager = mc.getModelManager();
        if (manager == null) {
            return;
        }
        List<Object> targets = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem
                    && blockItem.getBlock() instanceof StandingSignBlock) {
                // The id comes from the default stack's ITEM_MODEL component; items without one
                // are skipped.
                Object modelId = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (modelId != null) {
                    targets.add(modelId);
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        // Locate the item model map by its contents.
        if (modelsField == null) {
            for (Field field : ModelManager.class.getDeclaredFields()) {
                if (Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    Map<?, ?> map = (Map<?, ?>) Reflect.get(field, manager);
                    if (map != null && map.get(targets.get(0)) instanceof ItemModel) {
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
        Map<Object, ItemModel> models = (Map<Object, ItemModel>)
                Reflect.get(modelsField, manager);
        if (models == null) {
            return;
        }
        // Skip when every sign model is already wrapped.
        boolean installed = true;
        for (Object target : targets) {
            ItemModel model = models.get(target);
            if (model != null && !(model instanceof Model)) {
                installed = false;
            }
        }
        if (installed) {
            return;
        }
        // Changes are made to a copy, and the field is then pointed at it, so the original map
        // object is left unchanged.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object target : targets) {
            ItemModel model = replaced.get(target);
            if (model != null && !(model instanceof Model)) {
                // Already wrapped models are skipped, so repeated installs never nest one Model
                // inside another.
                replaced.put(target, new Model(model));
            }
        }
        Reflect.set(modelsField, manager, replaced);
    }

    private static final class Model implements ItemModel {

        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                           ItemDisplayContext displayContext, ClientLevel level, ItemOwner owner, int seed) {
            // Stacks with no resolvable image render exactly as the wrapped model would.
            SignImage sign = find(stack);
            if (sign == null) {
                delegate.update(state, stack, resolver, displayContext, level, owner, seed);
                return;
            }
            if (layersField == null) {
                layersField = Reflect.fieldOfType(
                        ItemStackRenderState.class, ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(
                        ItemStackRenderState.class, int.class);
            }
            // The layer count is read before and after delegating to learn which layers the
            // wrapped model added; for example, before 0 and after 2 means layers 0 and 1 are new.
            int before = (Integer) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, displayContext, level, owner, seed);
            int after = (Integer) Reflect.get(layerCountField, state);
            var layers = (ItemStackRenderState.LayerRenderState[])
                    Reflect.get(layersField, state);
            // In that example layer 0 gets the image and layer 1 gets null, which Renderer.submit
            // skips. If no layer was added, a new layer is created for the image.
            if (after > before) {
                // The first layer added by the delegate draws the image; the rest are blanked.
                layers[before].setupSpecialModel(Renderer.INSTANCE, sign);
                for (int i = before + 1; i < after; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, sign);
            }
            // The image is added to the state's identity and the state is marked animated, so the
            // result is not shared with stacks holding other images.
            state.appendModelIdentityElement(sign);
            state.setAnimated();
        }
    }

    private static final class Renderer implements SpecialModelRenderer<SignImage> {

        static final Renderer INSTANCE = new Renderer();

        @Override
        public void submit(SignImage sign, PoseStack poseStack, SubmitNodeCollector collector,
                           int lightCoords, int overlayCoords, boolean shouldKnockback,
                           int outlineColor) {
            // A null argument marks a layer blanked by Model.update and draws nothing.
            if (sign == null) {
                return;
            }
            SignRendererBase.submitBatches(
                    sign.itemBatches(1.0),
                    poseStack, collector, lightCoords);
            // Reports to the core that this image was drawn, after its batches are submitted.
            MarumaSign.drawn(sign);
        }

        /**
         * Overload that ignores the display context and forwards to the main submit.
         */
        public void submit(SignImage sign, ItemDisplayContext displayContext, PoseStack poseStack,
                           SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                           boolean shouldKnockback, int outlineColor) {
            submit(sign, poseStack, collector, lightCoords, overlayCoords, shouldKnockback, outlineColor);
        }

        public void getExtents(Consumer<Vector3fc> output) {
            // Report the unit cube as the bounds.
            output.accept(new Vector3f(0, 0, 0));
            output.accept(new Vector3f(1, 1, 1));
        }

        public void getExtents(Set<Vector3f> output) {
            output.add(new Vector3f(0, 0, 0));
            output.add(new Vector3f(1, 1, 1));
        }

        @Override
        public SignImage extractArgument(ItemStack stack) {
            // Recomputes the image from the stack the same way Model.update does.
            return find(stack);
        }
    }

    /**
     * All three fields stay null until their first successful lookup.
     */
    private static Field modelsField;
    private static Field layersField;
    private static Field layerCountField;

    /** Reads the sign text off an item stack's block entity data and resolves its image. */
    static SignImage find(ItemStack stack) {
        TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) {
            return null;
        }
        CompoundTag nbt = data.getUnsafe();
        // Eight slots: front lines at 0 to 3 and back lines at 4 to 7. Slots with no stored
        // message stay null.
        String[] lines = new String[8];
        readLines(nbt.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(nbt.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getListOrEmpty("messages");
        // At most four messages are read per side; a side with fewer leaves its remaining slots
        // null.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag message = messages.get(i);
            // Non-string tags fall back to their string form instead of being skipped.
            lines[offset + i] = message instanceof StringTag string
                    ? string.value() : String.valueOf(message);
        }
    }
}
