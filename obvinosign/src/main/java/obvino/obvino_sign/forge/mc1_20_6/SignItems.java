/*
 * Draws standing-sign items that carry sign text as a sign image. Each tick, install swaps the
 * item renderer's model shaper and built-in item renderer for wrappers, reading and setting both
 * by reflection. For a sign item whose data yields an image, the shaper returns a built-in model,
 * and the renderer draws that item from the image's batches. All other items fall through to the
 * wrapped objects.
 */
package obvino.obvino_sign.forge.mc1_20_6;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BuiltInModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.StandingSignBlock;

/**
 * Sign items that carry sign text. The item renderer's model shaper and built-in item
 * renderer are wrapped so such items are drawn with the sign image.
 */
final class SignItems {
    private SignItems() {
    }

    /**
     * ItemRenderer fields found once by their types and reused on every tick.
     */
    private static Field rendererField;
    private static Field shaperField;

    static void install(Minecraft mc) {
        ItemRenderer itemRenderer = mc.getItemRenderer();
        if (itemRenderer == null) {
            return;
        }
        // Both fields are set together, so a null rendererField means neither has been looked up
        // yet.
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
        }
        BlockEntityWithoutLevelRenderer renderer =
                (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, itemRenderer);
        // The instanceof checks keep an existing wrapper from being wrapped again, while a
        // renderer or shaper the game put back is wrapped anew.
        if (renderer != null && !(renderer instanceof Renderer)) {
            Reflect.set(rendererField, itemRenderer, new Renderer(renderer, mc));
        }
        ItemModelShaper shaper = (ItemModelShaper) Reflect.get(shaperField, itemRenderer);
        if (shaper != null && !(shaper instanceof Shaper)) {
            Reflect.set(shaperField, itemRenderer, new Shaper(shaper, mc));
        }
    }

    static SignImage find(ItemStack stack) {
        Item item = stack.getItem();
        // Any item whose block is not a StandingSignBlock returns null.
        if (!(item instanceof BlockItem) || !(((BlockItem) item).getBlock() instanceof StandingSignBlock)) {
            return null;
        }
        CompoundTag tag = SignItemData.blockEntityTag(stack);
        if (tag == null) {
            return null;
        }
        // Eight slots: front lines at 0 to 3 and back lines at 4 to 7. Slots left unfilled stay
        // null.
        String[] lines = new String[8];
        // Tags with front_text are read per side. Otherwise keys Text1 to Text4 fill the front
        // only, and the back stays null.
        if (tag.contains("front_text")) {
            readLines(tag.getCompound("front_text"), lines, 0);
            readLines(tag.getCompound("back_text"), lines, 4);
        } else {
            for (int i = 0; i < 4; i++) {
                lines[i] = tag.getString("Text" + (i + 1));
            }
        }
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        // Type 8 asks for string elements; a missing list or one of another type comes back empty,
        // leaving those lines null. At most four entries are read.
        ListTag messages = text.getList("messages", 8);
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            lines[offset + i] = messages.getString(i);
        }
    }

    /**
     * Hands out a cached {@link BuiltInModel} for sign items that carry a sign image, so they
     * are drawn by {@link Renderer}; every other item keeps its own model.
     */
    private static final class Shaper extends ItemModelShaper {
        private final ItemModelShaper delegate;
        private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelShaper delegate, Minecraft mc) {
            super(mc.getModelManager());
            this.delegate = delegate;
        }

        @Override
        public BakedModel getItemModel(ItemStack stack) {
            BakedModel model = delegate.getItemModel(stack);
            // find runs on every model lookup, so a stack without usable sign data keeps its
            // normal model.
            if (model == null || find(stack) == null) {
                return model;
            }
            // Keyed by the original model's identity, so each sign model gets one built-in copy.
            // The copy keeps its transforms, particle icon and lighting flag but has no overrides.
            BakedModel builtInModel = builtIn.get(model);
            if (builtInModel == null) {
                builtInModel = new BuiltInModel(model.getTransforms(), ItemOverrides.EMPTY,
                        model.getParticleIcon(), model.usesBlockLight());
                builtIn.put(model, builtInModel);
            }
            return builtInModel;
        }

        @Override
        public BakedModel getItemModel(Item item) {
            return delegate.getItemModel(item);
        }

        @Override
        public ModelManager getModelManager() {
            return delegate.getModelManager();
        }

        @Override
        public void register(Item item, ModelResourceLocation location) {
            delegate.register(item, location);
        }

        @Override
        public void rebuildCache() {
            delegate.rebuildCache();
            // Cleared after the delegate rebuilds, so copies made from models before the rebuild
            // are not served again.
            builtIn.clear();
        }
    }

    /**
     * Draws sign items from their image's item batches, each into the buffer of its texture's
     * render type, then reports the image as drawn. Any other item goes to the wrapped renderer
     * unchanged.
     */
    private static final class Renderer extends BlockEntityWithoutLevelRenderer {
        private final BlockEntityWithoutLevelRenderer delegate;

        Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
            super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
            this.delegate = delegate;
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                                 MultiBufferSource buffers, int light, int overlay) {
            SignImage image = find(stack);
            if (image == null) {
                delegate.renderByItem(stack, context, poseStack, buffers, light, overlay);
                return;
            }
            // Each batch's texture is cast to Tex, the type createTexture hands out, and its
            // render type selects the buffer.
            for (SignImage.Batch batch : image.itemBatches(1.0)) {
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
            }
            MarumaSign.drawn(image);
        }

        @Override
        public void onResourceManagerReload(ResourceManager resourceManager) {
            // Reloads are passed on so the wrapped renderer refreshes its own state.
            delegate.onResourceManagerReload(resourceManager);
        }
    }
}
