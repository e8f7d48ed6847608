/*
 * Makes sign items that carry image text draw as images. install swaps the item renderer's
 * built-in-model renderer and model shaper for wrappers. The Shaper gives matching stacks a
 * built-in model so they reach Renderer, and Renderer draws the image batches. find decides
 * whether a stack matches by reading its stored sign lines and asking the core for an image.
 * Stacks that don't match go to the wrapped originals.
 */
package obvino.obvino_sign.forge.mc1_21_3;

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
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BuiltInModel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.StandingSignBlock;

final class SignItems {

    private static Field shaperField;

    private static Field rendererField;

    private SignItems() {
    }

    /**
     * Called every tick. Each wrapper is installed only when the current object is not already
     * one, and both fields are resolved together by type on first use.
     */
    static void install(Minecraft mc) {
        ItemRenderer itemRenderer = mc.getItemRenderer();
        if (itemRenderer == null) {
            return;
        }
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
        }
        BlockEntityWithoutLevelRenderer blockEntityRenderer = (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, itemRenderer);
        if (blockEntityRenderer != null && !(blockEntityRenderer instanceof Renderer)) {
            Reflect.set(rendererField, itemRenderer, new Renderer(blockEntityRenderer, mc));
        }
        ItemModelShaper modelShaper = (ItemModelShaper) Reflect.get(shaperField, itemRenderer);
        if (modelShaper != null && !(modelShaper instanceof Shaper)) {
            Reflect.set(shaperField, itemRenderer, new Shaper(modelShaper, mc));
        }
    }

    static SignImage find(ItemStack stack) {
        Item item = stack.getItem();
        // Only block items whose block is a StandingSignBlock qualify, and only when they carry
        // stored block-entity data.
        if (!(item instanceof BlockItem blockItem) || !(blockItem.getBlock() instanceof StandingSignBlock)) {
            return null;
        }
        CompoundTag tag = SignItemData.blockEntityTag(stack);
        if (tag == null) {
            return null;
        }
        // Uses eight slots: front lines at 0 to 3 and back lines at 4 to 7. Data with front_text
        // is read from the messages lists; otherwise the Text1 to Text4 keys fill the front and
        // the back slots stay null.
        String[] lines = new String[8];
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

    private static void readLines(CompoundTag text, String[] to, int offset) {
        // Type 8 selects string tags. A list shorter than four leaves the remaining slots null,
        // and extra entries are ignored.
        ListTag messages = text.getList("messages", 8);
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            to[offset + i] = messages.getString(i);
        }
    }

    /**
     * Stands in for the original built-in-model renderer. Image stacks are drawn here at scale
     * 1.0; all other stacks and resource reloads go to the delegate.
     */
    private static final class Renderer extends BlockEntityWithoutLevelRenderer {

        private final BlockEntityWithoutLevelRenderer delegate;

        Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
            super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
            this.delegate = delegate;
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                MultiBufferSource buffers, int packedLight, int packedOverlay) {
            SignImage image = find(stack);
            if (image == null) {
                delegate.renderByItem(stack, displayContext, poseStack, buffers, packedLight, packedOverlay);
                return;
            }
            for (SignImage.Batch batch : image.itemBatches(1.0)) {
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, packedLight);
            }
            MarumaSign.drawn(image);
        }

        @Override
        public void onResourceManagerReload(ResourceManager resourceManager) {
            delegate.onResourceManagerReload(resourceManager);
        }
    }

    /**
     * Wraps the original model shaper and caches one BuiltInModel per original model, keyed by
     * identity, so each item model is wrapped once. The cache is cleared together with the
     * delegate's.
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
            if (model == null || find(stack) == null) {
                return model;
            }
            // The replacement keeps the original's transforms, particle icon and block-light flag,
            // so the item is placed and lit as before while its drawing goes through Renderer.
            return builtIn.computeIfAbsent(model, m -> new BuiltInModel(
                    m.getTransforms(), m.getParticleIcon(), m.usesBlockLight()));
        }

        @Override
        public BakedModel getItemModel(ResourceLocation location) {
            return delegate.getItemModel(location);
        }

        @Override
        public void invalidateCache() {
            delegate.invalidateCache();
            builtIn.clear();
        }
    }
}
