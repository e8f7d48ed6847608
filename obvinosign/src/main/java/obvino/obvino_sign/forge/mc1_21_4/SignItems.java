/*
 * Makes held standing-sign items show their sign image. install, run every tick, swaps each
 * standing-sign ItemModel in the model manager's map for a Model wrapper. The wrapper reads the
 * sign lines stored on the stack and asks the core for an image; if one exists it points the
 * layers the original model added at Renderer, which draws the image's batches with their Tex
 * render types. Fields of game classes are found by type through reflection once and cached in
 * static fields shared by all instances.
 */
package obvino.obvino_sign.forge.mc1_21_4;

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
 * 手持ちの標識アイテムに、標識の画像を描く。
 */
final class SignItems {

    private SignItems() {
    }

    /**
     * 標識アイテムの ItemModel を {@link Model} で包む。
     *
     * すでに包まれていれば何もしない。
     */
    static void install(Minecraft mc) {
        if (mc.level == null) {
            return;
        }
        ModelManager modelManager = mc.getModelManager();
        if (modelManager == null) {
            return;
        }
        List<Object> standing = new ArrayList<>();
        // Collects the item model ids of block items whose block is a StandingSignBlock; items
        // with no item model component are skipped.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem bi && bi.getBlock() instanceof StandingSignBlock) {
                Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
                if (id != null) {
                    standing.add(id);
                }
            }
        }
        if (standing.isEmpty()) {
            return;
        }
        if (modelsField == null) {
            // ModelManager のフィールドから、標識のモデル ID に ItemModel を
            // 対応づける map を探す。
            for (Field f : ModelManager.class.getDeclaredFields()) {
                // The first declared Map field whose value maps the first standing id to an
                // ItemModel is taken and cached; if none matches, install returns and searches
                // again on its next call.
                if (Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    Map<Object, Object> map = (Map<Object, Object>) Reflect.get(f, modelManager);
                    if (map != null && map.get(standing.get(0)) instanceof ItemModel) {
                        modelsField = f;
                        break;
                    }
                }
            }
            if (modelsField == null) {
                return;
            }
        }
        @SuppressWarnings("unchecked")
        Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, modelManager);
        if (models == null) {
            return;
        }
        // すでに包まれていれば何もしない。
        boolean allWrapped = true;
        for (Object id : standing) {
            ItemModel m = models.get(id);
            // An id missing from the map does not count as unwrapped.
            if (m != null && !(m instanceof Model)) {
                allWrapped = false;
            }
        }
        if (allWrapped) {
            return;
        }
        // The wrapped entries go into a new HashMap that replaces the field's value, leaving the
        // old map object unchanged.
        Map<Object, ItemModel> wrapped = new HashMap<>(models);
        for (Object id : standing) {
            ItemModel m = wrapped.get(id);
            if (m != null && !(m instanceof Model)) {
                // Entries already wrapped are kept, so a model is never wrapped twice.
                wrapped.put(id, new Model(m));
            }
        }
        Reflect.set(modelsField, modelManager, wrapped);
    }

    private static Field modelsField;

    /** アイテムに保存された標識の行から画像を得る。 */
    static SignImage find(ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // Without block entity data the stack has no image, and Model leaves drawing to the
        // original model.
        if (data == null) {
            return null;
        }
        CompoundTag tag = data.getUnsafe();
        String[] lines = new String[8];
        readLines(tag.getCompound("front_text"), lines, 0);
        readLines(tag.getCompound("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getList("messages", Tag.TAG_STRING);
        // At most 4 messages are read per side, and fewer if the list is shorter.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            lines[offset + i] = messages.getString(i);
        }
    }

    /**
     * 画像のある標識では、元のモデルが加えたレイヤへ {@link Renderer} を差す。
     * 画像が無ければ元のモデルにそのまま任せる。
     */
    private static final class Model implements ItemModel {

        private final ItemModel delegate;

        Model(ItemModel delegate) {
            this.delegate = delegate;
        }

        @Override
        public void update(ItemStackRenderState state, ItemStack stack,
                ItemModelResolver resolver, ItemDisplayContext context, ClientLevel level,
                LivingEntity entity, int seed) {
            SignImage image = find(stack);
            if (image == null) {
                delegate.update(state, stack, resolver, context, level, entity, seed);
                return;
            }
            // 元のモデルが加えたレイヤを、前後のレイヤ数で見分ける。
            if (layersField == null) {
                layersField = Reflect.fieldOfType(ItemStackRenderState.class,
                        ItemStackRenderState.LayerRenderState[].class);
                layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
            }
            // The layers added by the original model lie between the counts before and after its
            // update; before 1 and after 3 means layers 1 and 2.
            int before = (int) Reflect.get(layerCountField, state);
            delegate.update(state, stack, resolver, context, level, entity, seed);
            int after = (int) Reflect.get(layerCountField, state);
            ItemStackRenderState.LayerRenderState[] layers =
                    (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);
            // If the original model added no layer, nothing is redirected and no image is drawn.
            if (after > before) {
                if (layerModelField == null) {
                    layerModelField = Reflect.fieldOfType(
                            ItemStackRenderState.LayerRenderState.class, BakedModel.class);
                }
                // The first added layer carries the image and keeps the baked model it already
                // had; later added layers get that same model with a null argument, which Renderer
                // skips.
                BakedModel model = (BakedModel) Reflect.get(layerModelField, layers[before]);
                layers[before].setupSpecialModel(Renderer.INSTANCE, image, model);
                for (int i = before + 1; i < after; i++) {
                    layers[i].setupSpecialModel(Renderer.INSTANCE, null, model);
                }
            }
        }
    }

    private static Field layersField;
    private static Field layerCountField;
    private static Field layerModelField;

    /** 標識アイテムの画像を描く。 */
    private static final class Renderer implements SpecialModelRenderer<SignImage> {

        static final Renderer INSTANCE = new Renderer();

        @Override
        public void render(SignImage image, ItemDisplayContext context, PoseStack poseStack,
                MultiBufferSource buffers, int light, int overlay, boolean hasFoil) {
            // Null arguments come from the extra layers set up in Model.update.
            if (image == null) {
                return;
            }
            // Each batch goes to the buffer of its texture's render type, so batch.texture must be
            // a Tex made through PlatformImpl.createTexture.
            for (SignImage.Batch batch : image.itemBatches(1.0)) {
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType),
                        poseStack, batch, light);
            }
            // Tells the core this image was drawn, once all its batches are written.
            MarumaSign.drawn(image);
        }

        @Override
        public SignImage extractArgument(ItemStack stack) {
            // Uses the same image lookup as Model.update.
            return find(stack);
        }
    }
}
