/*
 * Swaps the item models of standing-sign items for a wrapper, so that a sign item whose stored
 * text decodes to a MarumaSign image is drawn as that image. install collects the model id of
 * every standing-sign item, finds the model map inside ModelManager by reflection, and writes back
 * a copy in which those entries are wrapped in Model. At render time Model.update calls find,
 * which gathers up to eight text lines, front side first and then back, and passes them to
 * MarumaSign.itemSign. Any layer that gets an image is drawn by the shared Renderer through
 * SignRendererBase.submitBatches. Reflected fields are looked up once and cached in static fields.
 */
package obvino.obvino_sign.forge.mc26_1;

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

/** Wraps the item models of standing signs so sign items carrying a MarumaSign image draw it. */
final class SignItems {

    private SignItems() {}

    /**
     * Does nothing until a level is loaded and sign items with model ids exist, so it is safe to
     * call again later; a call after every entry is already wrapped makes no change.
     */
    static void install(Minecraft mc) {
        if (mc.level == null) return;
        ModelManager manager = mc.getModelManager();
        if (manager == null) return;

        List<Object> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if ((Object) item instanceof BlockItem bi
                    && (Object) bi.getBlock() instanceof StandingSignBlock) {
                // The key is the ITEM_MODEL component of a default stack of the item; items
                // without that component are skipped.
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null) ids.add(id);
            }
        }
        if (ids.isEmpty()) return;

        // The model map is found by probing every Map-typed field of ModelManager and taking the
        // first whose value maps the first sign id to an ItemModel. A failed probe is not cached,
        // so the next call searches again.
        if (modelsField == null) {
            for (Field f : ModelManager.class.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                @SuppressWarnings("unchecked") Map<Object, Object> map =
                        (Map<Object, Object>) Reflect.get(f, manager);
                if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                    modelsField = f;
                    break;
                }
            }
            if (modelsField == null) return;
        }

        @SuppressWarnings("unchecked") Map<Object, ItemModel> models =
                (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
        if (models == null) return;

        // Stays true only when every sign id present in the map already holds a Model; ids missing
        // from the map do not count against it.
        boolean installed = true;
        for (Object id : ids) {
            ItemModel model = models.get(id);
            if (model != null && !(model instanceof Model)) installed = false;
        }
        if (installed) return;

        // Wrapped entries go into a new HashMap that is then assigned to the field, so the map
        // object the manager held before is never modified.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            // Entries that are already a Model are left as they are, so a model is never wrapped
            // twice.
            if (model != null && !(model instanceof Model)) replaced.put(id, new Model(model));
        }
        Reflect.set(modelsField, manager, replaced);
    }

    /**
     * Returns null when the stack has no block-entity data; otherwise whatever MarumaSign.itemSign
     * makes of the collected lines, which can also be null.
     */
    static obvino.obvino_sign.core.sign.SignImage find(ItemStack stack) {
        TypedEntityData<?> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null) return null;
        CompoundTag tag = data.getUnsafe();
        // Slots 0 to 3 hold the front text and slots 4 to 7 the back text; a slot stays null when
        // that side is missing or has fewer lines.
        String[] lines = new String[8];
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getListOrEmpty("messages");
        // Reads at most four messages per side; any further entries are ignored.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag line = messages.get(i);
            // A StringTag yields its raw value; any other tag type is passed on as its
            // String.valueOf form.
            lines[offset + i] = (Object) line instanceof StringTag string
                    ? string.value()
                    : String.valueOf(line);
        }
    }

    /**
     * These reflected handles are shared by every install and update call and are filled in on
     * first use.
     */
    private static Field modelsField;
    private static Field layersField;
    private static Field layerCountField;

    /**
     * Delegates to the original model when the stack carries no image; otherwise it lets the
     * original model add its layers and then repoints them to Renderer.
     */
    private static final class Model implements ItemModel {
        private final ItemModel delegate;
        Model(ItemModel delegate) { this.delegate = delegate; }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                ItemDisplayContext displayContext, ClientLevel level, ItemOwner owner, int seed) {
            obvino.obvino_sign.core.sign.SignImage image = find(stack);
            if (image == null) {
                delegate.update(state, stack, resolver, displayContext, level, owner, seed);
                return;
            }

            // Each field is the first declared field of the requested type in
            // ItemStackRenderState.
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // The layer count is read before and after the delegate runs, which shows exactly
            // which layers the original model added.
            int before = (int) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, displayContext, level, owner, seed);
            int after = (int) Reflect.get(layerCountField, state);
            ItemStackRenderState.LayerRenderState[] layers =
                    (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);

            // For example, if before is 0 and after is 2, layer 0 receives the image and layer 1
            // receives a null argument. Renderer.submit skips the null, so the image is drawn
            // once. If the delegate added no layers, a new layer is created for the image instead.
            if (after > before) {
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
                }
            } else {
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }
            // The image is added to the model identity, so stacks that show different images are
            // told apart. The state is also marked as animated.
            state.appendModelIdentityElement(image);
            state.setAnimated();
        }
    }

    /**
     * A single shared instance serves every wrapped sign model. Its argument comes from
     * extractArgument, or from Model.update when that sets a layer up directly.
     */
    private static final class Renderer implements SpecialModelRenderer<obvino.obvino_sign.core.sign.SignImage> {
        static final Renderer INSTANCE = new Renderer();

        @Override
        public void submit(obvino.obvino_sign.core.sign.SignImage image, PoseStack pose,
                SubmitNodeCollector collector, int light, int overlay, boolean hasFoil, int outlineColor) {
            // A null image comes from the extra layers that Model.update sets to null, so nothing
            // is drawn for them.
            if (image == null) return;
            // Item geometry is taken at scale 1.0 and is lit with the light value passed in.
            SignRendererBase.submitBatches(image.itemBatches(1.0), pose, collector, light);
            MarumaSign.drawn(image);
        }

        /**
         * This overload ignores the display context and forwards to the other submit.
         */
        public void submit(obvino.obvino_sign.core.sign.SignImage image, ItemDisplayContext context,
                PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean hasFoil,
                int outlineColor) {
            submit(image, pose, collector, light, overlay, hasFoil, outlineColor);
        }

        /**
         * Both getExtents overloads report the same unit cube, from 0,0,0 to 1,1,1.
         */
        public void getExtents(Consumer<Vector3fc> output) {
            output.accept(new Vector3f(0, 0, 0));
            output.accept(new Vector3f(1, 1, 1));
        }

        public void getExtents(Set<Vector3f> output) {
            output.add(new Vector3f(0, 0, 0));
            output.add(new Vector3f(1, 1, 1));
        }

        @Override
        public obvino.obvino_sign.core.sign.SignImage extractArgument(ItemStack stack) {
            return find(stack);
        }
    }
}
