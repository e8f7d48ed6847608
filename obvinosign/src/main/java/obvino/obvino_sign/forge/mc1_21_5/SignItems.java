package obvino.obvino_sign.forge.mc1_21_5;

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
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.StandingSignBlock;

/**
 * Replaces the sign items' {@code ItemModel} so that a carried sign item shows the rendered text.
 *
 * <p>Items are drawn through the {@link ModelManager} model wrapped by {@link Model}. That wrapper
 * adds a {@link Renderer} special-model layer that draws the image.
 *
 * <p>The model map is copied, changed and set back through a field found at run time. If no such field is
 * found the sign items keep their default models.
 */
final class SignItems {
    /**
     * Found once by searching the model map's field and then reused by every later install.
     */
    private static Field modelsField;
    private static Field layersField;
    private static Field layerCountField;

    private SignItems() {}

    /**
     * Wraps the sign items' models, unless there is no level yet or they are already wrapped.
     **/
    static void install(Minecraft mc) {
        if (mc.level == null)
            return;
        ModelManager manager = mc.getModelManager();
        if (manager == null)
            return;

        // Only standing sign items whose stack carries an item model id are collected; the first
        // id is also the probe for the field search below.
        List<Object> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof StandingSignBlock) {
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null)
                    ids.add(id);
            }
        }
        // No sign item ids means nothing to wrap and no probe for the field search.
        if (ids.isEmpty())
            return;

        // The field is the first Map field of the manager that maps the first sign id to an
        // ItemModel, which picks the model map out from other Map fields.
        if (modelsField == null) {
            for (Field field : ModelManager.class.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType()))
                    continue;
                field.setAccessible(true);
                Map<Object, Object> map = Reflect.get(field, manager);
                if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
                    modelsField = field;
                    break;
                }
            }
            if (modelsField == null)
                return;
        }

        Map<Object, ItemModel> models = Reflect.get(modelsField, manager);
        if (models == null)
            return;
        // Stays true when every present sign model is already a Model or is missing, so repeated
        // installs do not wrap twice.
        boolean wrapped = true;
        for (Object id : ids) {
            ItemModel model = models.get(id);
            if (model != null && !(model instanceof Model))
                wrapped = false;
        }
        if (wrapped)
            return;

        // The map is copied, changed and set back through the field; the map read from the manager
        // is never written to.
        Map<Object, ItemModel> replaced = new HashMap<>(models);
        for (Object id : ids) {
            ItemModel model = replaced.get(id);
            if (model != null && !(model instanceof Model))
                replaced.put(id, new Model(model));
        }
        Reflect.set(modelsField, manager, replaced);
    }

    /**
     * Returns the rendered sign carried in {@code stack}, or {@code null} for anything else.
     **/
    static SignImage find(ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null)
            return null;
        CompoundTag tag = data.getUnsafe();
        // Entries 0 to 3 hold the front face and 4 to 7 the back; lines that are not present stay
        // null.
        String[] lines = new String[8];
        readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
        readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    /**
     * Fills up to four lines of one face from the <em>messages</em> list of its text tag.
     **/
    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getListOrEmpty("messages");
        // At most four messages are read per face; extra messages are ignored.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            Tag message = messages.get(i);
            // A message that is not a string tag is taken as the tag's text form.
            lines[offset + i] = message instanceof StringTag string ? string.value() : String.valueOf(message);
        }
    }

    /**
     * The {@link ItemModel} for the sign items: the delegate's model plus a {@link Renderer} layer.
     **/
    private static final class Model implements ItemModel {
        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver,
                ItemDisplayContext context, ClientLevel level, LivingEntity entity, int seed) {
            // Stacks without a sign image go straight to the delegate, without any reflection.
            SignImage image = find(stack);
            if (image == null) {
                delegate.update(state, stack, resolver, context, level, entity, seed);
                return;
            }

            // Resolved on the first stack that carries a sign image; the layer count is the int
            // field found by type.
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // Comparing the count before and after the delegate's update gives the layers the
            // delegate added.
            int before = Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, context, level, entity, seed);
            int after = Reflect.get(layerCountField, state);
            var layers = (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);
            if (after > before) {
                // Only the first added layer draws the image; the others get a null argument,
                // which the renderer skips. For example, with before 0 and after 2, layer 0 draws
                // the image and layer 1 draws nothing.
                layers[before].setupSpecialModel(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++)
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null);
            } else {
                // The delegate added no layer; add one for the image.
                state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
            }
        }
    }

    /**
     * Draws a {@link SignImage} carried by an item as a special model.
     **/
    private static final class Renderer implements SpecialModelRenderer<SignImage> {
        static final Renderer INSTANCE = new Renderer();

        @Override
        public void render(SignImage sign, ItemDisplayContext context, PoseStack poseStack,
                MultiBufferSource buffers, int light, int overlay, boolean glint) {
            // A null sign comes from the extra layers set up in Model.update and draws nothing.
            if (sign == null)
                return;
            for (SignImage.Batch batch : sign.itemBatches(1.0))
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
            MarumaSign.drawn(sign);
        }

        @Override
        public SignImage extractArgument(ItemStack stack) {
            return find(stack);
        }
    }
}
