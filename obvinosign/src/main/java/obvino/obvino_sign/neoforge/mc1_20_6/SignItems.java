/*
 * Makes standing-sign items that carry sign text render as the core's sign image. install uses
 * reflection to swap the item renderer's model shaper and built-in item renderer for wrappers. For
 * stacks where find yields an image, Shaper returns a built-in model, which sends the item to
 * Renderer, and Renderer draws the image's batches. Every other item passes straight through to
 * the wrapped originals. find reads up to eight lines from the stack's block entity data and asks
 * the core for a matching image.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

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

/** 看板アイテム用に renderer と shaper を差し替える。 */
final class SignItems {
    /** 看板画像を持つ item には、元モデルごとにキャッシュした BuiltInModel を返す。 */
    private static final class Shaper extends ItemModelShaper {
        private final ItemModelShaper delegate;
        /**
         * Keyed by base model identity, so each base model gets one built-in copy however many
         * stacks use it.
         */
        private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelShaper delegate, Minecraft mc) {
            super(mc.getModelManager());
            this.delegate = delegate;
        }

        @Override
        public BakedModel getItemModel(ItemStack stack) {
            BakedModel base = delegate.getItemModel(stack);
            // Stacks without an image, or with no base model, get the base model unchanged.
            if (base == null || find(stack) == null) {
                return base;
            }
            // The copy keeps the base model's display transforms, particle icon and block-light
            // flag, but as a BuiltInModel it sends the item to the item renderer's built-in
            // renderer.
            return builtIn.computeIfAbsent(base, model -> new BuiltInModel(
                model.getTransforms(), ItemOverrides.EMPTY,
                model.getParticleIcon(), model.usesBlockLight()));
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
        public void register(Item item, ModelResourceLocation model) {
            delegate.register(item, model);
        }

        @Override
        public void rebuildCache() {
            delegate.rebuildCache();
            // The cached copies were built from the old base models, so they are dropped whenever
            // the delegate rebuilds.
            builtIn.clear();
        }
    }

    /** 看板画像を持つ item を自前で描画し、それ以外は元の renderer に任せる。 */
    private static final class Renderer extends BlockEntityWithoutLevelRenderer {
        private final BlockEntityWithoutLevelRenderer delegate;

        Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
            super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
            this.delegate = delegate;
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
            SignImage image = find(stack);
            if (image == null) {
                // Stacks without an image, including every non-sign item, are drawn by the
                // original renderer.
                delegate.renderByItem(stack, displayContext, poseStack, buffers, light, overlay);
                return;
            }
            // Each batch is drawn at scale 1.0 into the buffer for the text render type of its own
            // texture.
            for (SignImage.Batch batch : image.itemBatches(1.0)) {
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType),
                    poseStack, batch, light);
            }
            // Reports the image to the core as drawn, after all its batches are queued.
            MarumaSign.drawn(image);
        }

        @Override
        public void onResourceManagerReload(ResourceManager resourceManager) {
            delegate.onResourceManagerReload(resourceManager);
        }
    }

    private static Field shaperField;
    private static Field rendererField;

    private SignItems() {
    }

    static void install(Minecraft mc) {
        ItemRenderer ir = mc.getItemRenderer();
        if (ir == null) {
            return;
        }
        // Both fields are looked up by type once and reused on later calls.
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
        }
        BlockEntityWithoutLevelRenderer renderer =
            (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, ir);
        // The instanceof checks stop an installed wrapper from being wrapped again, so install can
        // run every tick. A null renderer or shaper is left alone.
        if (renderer != null && !(renderer instanceof Renderer)) {
            Reflect.set(rendererField, ir, new Renderer(renderer, mc));
        }
        ItemModelShaper shaper = (ItemModelShaper) Reflect.get(shaperField, ir);
        if (shaper != null && !(shaper instanceof Shaper)) {
            Reflect.set(shaperField, ir, new Shaper(shaper, mc));
        }
    }

    /** item の stack から看板画像を取る。 */
    static SignImage find(ItemStack stack) {
        Item item = stack.getItem();
        // Only items whose block is a StandingSignBlock qualify; anything else yields null.
        if (!(item instanceof BlockItem blockItem) || !(blockItem.getBlock() instanceof StandingSignBlock)) {
            return null;
        }
        CompoundTag tag = SignItemData.blockEntityTag(stack);
        if (tag == null) {
            return null;
        }
        // Front lines fill slots 0 to 3 and back lines fill slots 4 to 7; slots that receive
        // nothing stay null.
        String[] lines = new String[8];
        // A front_text compound selects the newer layout. Otherwise the legacy Text1 to Text4
        // strings fill the front lines and the back slots stay null.
        if (tag.contains("front_text")) {
            readLines(tag.getCompound("front_text"), lines, 0);
            // A missing back_text compound reads as empty, leaving slots 4 to 7 null.
            readLines(tag.getCompound("back_text"), lines, 4);
        } else {
            for (int i = 0; i < 4; i++) {
                // getString gives an empty string for a missing key, so with only Text1 set, slots
                // 1 to 3 become "".
                lines[i] = tag.getString("Text" + (i + 1));
            }
        }
        // The core decides from the lines whether there is an image. A null result makes both
        // wrappers fall back to normal rendering.
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        ListTag messages = text.getList("messages", 8);
        // Reads at most four messages; a shorter list leaves the remaining slots null.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            lines[offset + i] = messages.getString(i);
        }
    }
}
