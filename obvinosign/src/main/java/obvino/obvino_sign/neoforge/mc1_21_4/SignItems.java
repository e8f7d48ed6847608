/*
 * Replaces the models of standing sign items in the model manager with a wrapper that, for stacks
 * whose block-entity data yields a sign image, turns the render layers into special-model layers
 * drawn by a renderer that emits the image's item batches. install runs every adapter tick: it
 * collects the model ids of standing sign items, locates the manager's id-to-model map by
 * reflection once, and swaps in a wrapped copy whenever any entry is unwrapped. find reads up to
 * four messages from each side of the stored sign text and asks the core for an image.
 */
package obvino.obvino_sign.neoforge.mc1_21_4;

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
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.StandingSignBlock;

/**
 * Wraps the standing sign item models so that sign items carrying sign text draw their sign
 * image; stacks without one are left to the original model.
 */
final class SignItems {
    /**
     * Reflected fields found on first use and cached for all later calls.
     */
    private static Field modelsField;
    private static Field layersField;
    private static Field layerCountField;
    private static Field layerModelField;

    private SignItems() {
    }

    static void install(Minecraft mc) {
        // Runs only while a level is loaded and the model manager exists.
        if (mc.level == null) {
            return;
        }
        ModelManager manager = mc.getModelManager();
        if (manager == null) {
            return;
        }
        List<Object> ids = new ArrayList<>();
        // Checks every registered item: block items of standing sign blocks contribute the model
        // id from their default stack, and items without that component are skipped.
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
        // Only the first collected id is used as the probe: the first Map field whose value maps
        // it to an ItemModel is taken.
        if (modelsField == null) {
            // Find the id -> item-model map by its content.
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
                return; // no matching map: sign items stay vanilla
            }
        }
        @SuppressWarnings("unchecked")
        Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
        if (models == null) {
            return;
        }
        // Stays true only if every present model is already wrapped, with absent ones ignored, so
        // once the copy is installed later ticks return here; if the map is replaced by unwrapped
        // models again, the next tick wraps them.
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
        // Swap in a copy of the map holding the wrapped models instead of
        // mutating the original.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            if (model != null && !(model instanceof Model)) {
                // Already wrapped entries are left as they are, so a model is never wrapped twice.
                replaced.put(id, new Model(model));
            }
        }
        Reflect.set(modelsField, manager, replaced);
    }

    static SignImage find(ItemStack stack) {
        // Stacks without block-entity data return null and keep the original model.
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) {
            return null;
        }
        // The tag is only read here, never modified.
        CompoundTag tag = data.getUnsafe();
        // Slots 0 to 3 hold the front lines and 4 to 7 the back; missing lines stay null.
        String[] lines = new String[8];
        readLines(tag.getCompound("front_text"), lines, 0);
        readLines(tag.getCompound("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getList("messages", Tag.TAG_STRING);
        // At most four messages per side, fewer when the list is shorter.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            lines[offset + i] = messages.getString(i);
        }
    }

    /**
     * Wraps one original model; stacks without a sign image go entirely to the delegate.
     */
    private static final class Model implements ItemModel {
        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        /**
         * Lets the delegate fill the state, then turns the layers it added
         * into special-model layers that draw the sign image.
         */
        @Override
        public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver,
                           ItemDisplayContext context, ClientLevel level, LivingEntity holder, int seed) {
            SignImage image = SignItems.find(stack);
            if (image == null) {
                delegate.update(output, stack, resolver, context, level, holder, seed);
                return;
            }
            // Both state fields are found together, so the null check tests only one of them.
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // Counting layers before and after the delegate shows which it added: before 0 and
            // after 2 gives layer 0 the image and layer 1 a null argument.
            int before = (int) Reflect.get(layerCountField, output);
            delegate.update(output, stack, resolver, context, level, holder, seed);
            int after = (int) Reflect.get(layerCountField, output);
            ItemStackRenderState.LayerRenderState[] layers =
                    (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, output);
            // The first layer the delegate added draws the sign image.
            if (after > before) {
                if (layerModelField == null) {
                    layerModelField = Reflect.fieldOfType(
                            ItemStackRenderState.LayerRenderState.class, BakedModel.class);
                }
                // The layer's own baked model is read and handed back to setupSpecialModel along
                // with the renderer.
                BakedModel model = (BakedModel) Reflect.get(layerModelField, layers[before]);
                layers[before].setupSpecialModel(Renderer.INSTANCE, image, model);
                // Later layers get no image, so the renderer draws nothing for them.
                for (int i = before + 1; i < after; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null, model);
                }
            }
        }
    }

    /** Draws the item batches of a sign image. */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {
        /**
         * Holds no state, so one shared instance serves every layer.
         */
        static final Renderer INSTANCE = new Renderer();

        @Override
        public void render(SignImage image, ItemDisplayContext display, PoseStack pose,
                           MultiBufferSource buffers, int light, int overlay, boolean glint) {
            // Layers given a null argument draw nothing.
            if (image == null) {
                return;
            }
            // Each batch's Tex supplies the render type that selects the buffer, and its vertices
            // go out through Mc.quads at the given light.
            for (SignImage.Batch batch : image.itemBatches(1.0)) {
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), pose, batch,
                        light);
            }
            // The core is told after the image has been drawn.
            MarumaSign.drawn(image);
        }

        @Override
        public SignImage extractArgument(ItemStack stack) {
            // The argument is recomputed from the stack through find each time.
            return SignItems.find(stack);
        }
    }
}
