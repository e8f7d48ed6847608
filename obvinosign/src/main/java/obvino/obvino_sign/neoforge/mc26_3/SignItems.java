/*
 * Makes standing sign items draw an image in place of their normal model when the sign text stored
 * in the stack names one. install finds the model manager's id-to-item-model map by its contents,
 * then swaps in a copy in which each standing sign item model is wrapped. The wrapper lets the
 * real model fill the render state, then points the layers it added at a special renderer that
 * carries the image find decodes from the stack.
 */
package obvino.obvino_sign.neoforge.mc26_3;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.StandingSignBlock;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/*
 * Wraps the item models of standing signs so that a sign item whose stored
 * text names an image draws that image. The text is read from the stack's
 * BLOCK_ENTITY_DATA.
 */
final class SignItems {
    private SignItems() {
    }

    /**
     * Reflective fields are found the first time they are needed and cached for every later call.
     */
    private static java.lang.reflect.Field modelsField;
    private static java.lang.reflect.Field layersField;
    private static java.lang.reflect.Field layerCountField;

    static void install(Minecraft mc) {
        if (mc.level == null) {
            return;
        }
        var models = mc.getModelManager();
        if (models == null) {
            return;
        }

        // Collect every standing sign item's model id, then locate the model map
        // by its content rather than by field name.
        java.util.List<Object> ids = new java.util.ArrayList<>();
        for (var item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem
                    && blockItem.getBlock() instanceof StandingSignBlock) {
                // The model id comes from a default stack of each item, and items without one are
                // skipped.
                var id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        if (ids.isEmpty()) {
            return;
        }

        if (modelsField == null) {
            // Scans the manager's map fields and picks the first whose value for the first
            // collected id is an ItemModel. If none matches, nothing is cached and the scan runs
            // again on the next call.
            for (var field : ModelManager.class.getDeclaredFields()) {
                if (!java.util.Map.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                @SuppressWarnings("unchecked")
                var map = (java.util.Map<Object, ?>) Reflect.get(field, models);
                if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                    modelsField = field;
                    break;
                }
            }
            if (modelsField == null) {
                return;
            }
        }
        @SuppressWarnings("unchecked")
        var byId = (java.util.Map<Object, ItemModel>) Reflect.get(modelsField, models);
        if (byId == null) {
            return;
        }
        // Stops when every sign item model that is present is already a wrapper; ids with no model
        // are ignored.
        boolean wrapped = true;
        for (var id : ids) {
            var model = byId.get(id);
            if (model != null && !(model instanceof Model)) {
                wrapped = false;
            }
        }
        if (wrapped) {
            return;
        }
        // Wraps a copy and swaps it in through the field instead of editing the live map.
        var replaced = new java.util.HashMap<>(byId);
        for (var id : ids) {
            var model = replaced.get(id);
            if (model != null && !(model instanceof Model)) {
                replaced.put(id, new Model(model));
            }
        }
        Reflect.set(modelsField, models, replaced);
    }

    /** The image for a sign stack, or null when it has none. */
    static SignImage find(ItemStack stack) {
        var data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) {
            return null;
        }
        var nbt = data.getUnsafe();
        // Slots 0 to 3 take the front rows and slots 4 to 7 the back rows; a side with fewer than
        // four messages leaves its slots null.
        String[] lines = new String[8];
        readLines(nbt.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(nbt.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag side, String[] lines, int offset) {
        var messages = side.getListOrEmpty("messages");
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            var tag = messages.get(i);
            // String tags give their value, and any other tag is turned into text with
            // String.valueOf.
            lines[offset + i] = tag instanceof StringTag ? ((StringTag) tag).value()
                    : String.valueOf(tag);
        }
    }

    private static final class Model implements ItemModel {
        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack,
                ItemModelResolver resolver, ItemDisplayContext context,
                net.minecraft.client.multiplayer.ClientLevel level,
                net.minecraft.world.entity.ItemOwner owner, int seed) {
            // Stacks without an image render exactly as they did before.
            var image = find(stack);
            if (image == null) {
                delegate.update(state, stack, resolver, context, level, owner, seed);
                return;
            }
            // Both fields are looked up together the first time an image is drawn; the count is
            // whatever int field Reflect.fieldOfType returns for the render state.
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // Counting layers before and after shows which ones the delegate added: with before 0
            // and after 2, layer 0 draws the image and layer 1 gets a null argument that the
            // renderer skips.
            int before = (int) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, context, level, owner, seed);
            int after = (int) Reflect.get(layerCountField, state);
            var layers = (ItemStackRenderState.LayerRenderState[])
                    Reflect.get(layersField, state);
            // Take over the layers the delegate added: the first draws the image,
            // the rest draw nothing.
            if (after > before) {
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                // If the delegate added no layer, a new one is created so the image is still
                // drawn.
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }
            // The image keys the render identity so a changed image is redrawn.
            state.appendModelIdentityElement(image);
            state.setAnimated();
        }
    }

    /**
     * One stateless renderer is shared by every wrapped layer.
     */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {
        static final Renderer INSTANCE = new Renderer();

        @Override
        public void submit(SignImage argument, PoseStack poseStack,
                SubmitNodeCollector queue, int light, int overlay, boolean glint,
                int outlineColor) {
            // Null is the argument given to the extra layers, so they draw nothing.
            if (argument == null) {
                return;
            }
            // Passes 1.0 to itemBatches, draws the batches through the block renderer's helper,
            // then reports the image to the core as drawn.
            SignRendererBase.submitBatches(argument.itemBatches(1.0), poseStack, queue, light);
            MarumaSign.drawn(argument);
        }

        /**
         * An overload that also takes a display context; it ignores the context and draws the same
         * way.
         */
        public void submit(SignImage argument, ItemDisplayContext context,
                PoseStack poseStack, SubmitNodeCollector queue, int light,
                int overlay, boolean glint, int outlineColor) {
            submit(argument, poseStack, queue, light, overlay, glint, outlineColor);
        }

        /**
         * Both extent overloads report the unit cube from (0,0,0) to (1,1,1).
         */
        public void getExtents(java.util.function.Consumer<Vector3fc> out) {
            out.accept(new Vector3f(0, 0, 0));
            out.accept(new Vector3f(1, 1, 1));
        }

        public void getExtents(Set<Vector3f> out) {
            out.add(new Vector3f(0, 0, 0));
            out.add(new Vector3f(1, 1, 1));
        }

        @Override
        public SignImage extractArgument(ItemStack stack) {
            // Decodes the image from the stack the same way the wrapped model does.
            return find(stack);
        }
    }

}
