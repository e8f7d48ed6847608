/*
 * Lets sign items that carry a sign image be drawn with that image. install finds the item
 * renderer's special-item renderer and model shaper by field type and swaps each for a nested
 * wrapper that keeps the original as its delegate. For a stack that find resolves to an image,
 * Shaper returns a cached BuiltInModel in place of the baked model, and Renderer draws the image's
 * quad batches. Every other stack goes straight to the delegates. find is called by both wrappers
 * on every lookup, so it reads the stack's tag each time.
 */
package obvino.obvino_sign.forge.mc1_18_2;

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
import net.minecraft.client.renderer.block.model.ItemTransforms;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.StandingSignBlock;

/**
 * Draws sign images on sign items.
 * <p>
 * {@link Renderer} draws the image for sign items that carry one through
 * {@link BlockEntityWithoutLevelRenderer}. {@link Shaper} hands those items a
 * cached {@link BuiltInModel} built from their baked model so that they are
 * drawn by that renderer; other items keep their model unchanged.
 * </p>
 */
final class SignItems {
    private static Field shaperField;
    private static Field rendererField;

    private SignItems() {
    }

    static void install(Minecraft mc) {
        ItemRenderer itemRenderer = mc.m_91291_();
        if (itemRenderer == null) return;
        // Both fields are resolved together on the first call, so checking one is enough and later
        // calls skip the type scan.
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
        }
        BlockEntityWithoutLevelRenderer renderer = (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, itemRenderer);
        // The instanceof test keeps a repeated install call from wrapping a wrapper; a null field
        // value is left as it is.
        if (renderer != null && !(renderer instanceof Renderer)) {
            Reflect.set(rendererField, itemRenderer, new Renderer(renderer, mc));
        }
        ItemModelShaper shaper = (ItemModelShaper) Reflect.get(shaperField, itemRenderer);
        if (shaper != null && !(shaper instanceof Shaper)) {
            Reflect.set(shaperField, itemRenderer, new Shaper(shaper, mc));
        }
    }

    /**
     * Returns null unless the stack is a BlockItem whose block is a StandingSignBlock and it has a
     * block-entity tag. Lines fill an eight-slot array. With a front_text compound, front text
     * goes in slots 0-3 and back text in 4-7. Otherwise Text1..Text4 fill slots 0-3 and 4-7 stay
     * null. MarumaSign.itemSign decides from that array, and its result may itself be null.
     */
    static SignImage find(ItemStack stack) {
        if (!(stack.m_41720_() instanceof BlockItem blockItem)
                || !(blockItem.m_40614_() instanceof StandingSignBlock)) return null;
        CompoundTag tag = SignItemData.blockEntityTag(stack);
        if (tag == null) return null;
        String[] lines = new String[8];
        if (tag.m_128441_("front_text")) {
            readLines(tag.m_128469_("front_text"), lines, 0);
            readLines(tag.m_128469_("back_text"), lines, 4);
        } else {
            for (int i = 0; i < 4; i++) {
                lines[i] = tag.m_128461_("Text" + (i + 1));
            }
        }
        return MarumaSign.itemSign(lines);
    }

    /**
     * Copies at most four entries of the messages list, read with tag type 8 (the NBT string
     * type), into out from offset. Slots past the list's length stay untouched, so a two-entry
     * list fills only out[offset] and out[offset + 1].
     */
    private static void readLines(CompoundTag text, String[] out, int offset) {
        ListTag messages = text.m_128437_("messages", 8);
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            out[offset + i] = messages.m_128778_(i);
        }
    }

    private static final class Shaper extends ItemModelShaper {
        private final ItemModelShaper delegate;
        /**
         * Keyed by object identity of the delegate's model, so each distinct baked model maps to
         * one BuiltInModel until the cache is emptied in m_109403_.
         */
        private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelShaper delegate, Minecraft mc) {
            super(mc.m_91304_());
            this.delegate = delegate;
        }

        @Override
        public BakedModel m_109406_(ItemStack stack) {
            BakedModel model = this.delegate.m_109406_(stack);
            if (model == null) return null;
            // Stacks without a sign image keep the delegate's model unchanged.
            if (SignItems.find(stack) == null) return model;
            BakedModel builtInModel = this.builtIn.get(model);
            if (builtInModel == null) {
                // The replacement copies three values from the baked model but uses the shared
                // ItemOverrides constant, so no per-stack overrides apply to it.
                builtInModel = new BuiltInModel(
                        model.m_7442_(),
                        ItemOverrides.f_111734_,
                        model.m_6160_(),
                        model.m_7547_());
                this.builtIn.put(model, builtInModel);
            }
            return builtInModel;
        }

        @Override
        public BakedModel m_109394_(Item item) {
            return this.delegate.m_109394_(item);
        }

        @Override
        public ModelManager m_109393_() {
            return this.delegate.m_109393_();
        }

        @Override
        public void m_109396_(Item item, ModelResourceLocation location) {
            this.delegate.m_109396_(item, location);
        }

        @Override
        public void m_109403_() {
            this.delegate.m_109403_();
            // Cleared after delegating so BuiltInModels made from the earlier baked models are not
            // handed out again.
            this.builtIn.clear();
        }
    }

    private static final class Renderer extends BlockEntityWithoutLevelRenderer {
        private final BlockEntityWithoutLevelRenderer delegate;

        Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
            super(mc.m_167982_(), mc.m_167973_());
            this.delegate = delegate;
        }

        @Override
        public void m_108829_(ItemStack stack, ItemTransforms.TransformType context,
                              PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
            SignImage image = SignItems.find(stack);
            if (image == null) {
                this.delegate.m_108829_(stack, context, poseStack, buffers, light, overlay);
                return;
            }
            // Each batch is drawn at scale 1.0 with the render type of its texture, which must be
            // a Tex or the cast fails.
            for (SignImage.Batch batch : image.itemBatches(1.0)) {
                Mc.quads(buffers.m_6299_(((Tex) batch.texture).renderType),
                        poseStack, batch, light);
            }
            // MarumaSign is told the image was drawn only after all its batches were emitted.
            MarumaSign.drawn(image);
        }

        @Override
        public void m_6213_(ResourceManager resourceManager) {
            this.delegate.m_6213_(resourceManager);
        }
    }
}
