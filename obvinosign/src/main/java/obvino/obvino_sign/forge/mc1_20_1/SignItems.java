package obvino.obvino_sign.forge.mc1_20_1;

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
 * Draws the saved sign picture for sign items.
 * <ul>
 *   <li>{@link Shaper} overrides the model lookup and swaps the sign model for a built-in
 *       model, so that the renderer below gets called.</li>
 *   <li>{@link Renderer} gets the stack and draws the picture from the shared core.</li>
 * </ul>
 * Stacks without a picture are left to the wrapped shaper and renderer.
 */
final class SignItems {

    /**
     * Looked up together with rendererField, once per process, and reused for every later install.
     */
    private static Field shaperField;

    private static Field rendererField;

    private SignItems() {
    }

    /**
     * Wraps the item renderer's shaper and block entity renderer, once.
     */
    static void install(Minecraft mc) {
        // With no item renderer yet nothing is wrapped, so install can simply be called again
        // later.
        ItemRenderer renderer = mc.m_91291_();
        if (renderer == null) return;

        // Both fields are set in the same step, so one null check covers both.
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
        }

        BlockEntityWithoutLevelRenderer blockEntityRenderer =
                (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, renderer);
        // The instanceof check keeps repeated install calls from wrapping a wrapper.
        if (blockEntityRenderer != null && !(blockEntityRenderer instanceof Renderer)) {
            Reflect.set(rendererField, renderer, new Renderer(blockEntityRenderer, mc));
        }

        ItemModelShaper shaper = (ItemModelShaper) Reflect.get(shaperField, renderer);
        if (shaper != null && !(shaper instanceof Shaper)) {
            Reflect.set(shaperField, renderer, new Shaper(shaper, mc));
        }
    }

    /**
     * Which saved sign, if any, this stack shows a picture for.
     */
    static SignImage find(ItemStack stack) {
        Item item = stack.m_41720_();
        // Only block items whose block is a StandingSignBlock can show a picture; everything else
        // returns null.
        if (!(item instanceof BlockItem blockItem)) return null;
        if (!(blockItem.m_40614_() instanceof StandingSignBlock)) return null;

        CompoundTag tag = SignItemData.blockEntityTag(stack);
        if (tag == null) return null;

        // Newer tags keep the text in front_text / back_text, older ones in Text1..Text4.
        String[] lines = new String[8];
        // Slots 0-3 hold the front lines and 4-7 the back lines; slots never read stay null, so
        // old-format tags have no back lines.
        if (tag.m_128441_("front_text")) {
            readLines(tag.m_128469_("front_text"), lines, 0);
            readLines(tag.m_128469_("back_text"), lines, 4);
        } else {
            for (int i = 0; i < 4; i++) lines[i] = tag.m_128461_("Text" + (i + 1));
        }
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag side, String[] lines, int offset) {
        // 8 is the string tag type
        ListTag messages = side.m_128437_("messages", 8);
        // At most four lines per side; a shorter list leaves the remaining slots null.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            lines[offset + i] = messages.m_128778_(i);
        }
    }

    /**
     * Returns a built-in model for stacks with a picture, so that {@link Renderer} is reached.
     * While there is no image it returns the wrapped model untouched.
     */
    private static final class Shaper extends ItemModelShaper {

        private final ItemModelShaper delegate;

        /**
         * Keyed by model identity, so each wrapped model gets exactly one built-in replacement,
         * reused every frame.
         */
        private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelShaper delegate, Minecraft mc) {
            // The superclass is only built to satisfy its constructor; the overridden lookups all
            // go to the delegate.
            super(mc.m_91304_());
            this.delegate = delegate;
        }

        @Override
        public BakedModel m_109406_(ItemStack stack) {
            BakedModel model = delegate.m_109406_(stack);
            if (model == null) return null;
            // Stacks without a picture keep their normal model and never reach Renderer.
            if (find(stack) == null) return model;

            BakedModel replacement = builtIn.get(model);
            if (replacement == null) {
                // Built from the wrapped model's own values with empty overrides.
                replacement = new BuiltInModel(
                        model.m_7442_(),
                        ItemOverrides.f_111734_,
                        model.m_6160_(),
                        model.m_7547_());
                builtIn.put(model, replacement);
            }
            return replacement;
        }

        @Override
        public BakedModel m_109394_(Item item) {
            return delegate.m_109394_(item);
        }

        @Override
        public ModelManager m_109393_() {
            return delegate.m_109393_();
        }

        @Override
        public void m_109396_(Item item, ModelResourceLocation modelLoc) {
            delegate.m_109396_(item, modelLoc);
        }

        @Override
        public void m_109403_() {
            delegate.m_109403_();
            // Rebuilding replaces the models, so old keys would never match again and would only
            // keep stale models alive.
            builtIn.clear();
        }
    }

    /**
     * Draws the picture, and falls back to the wrapped renderer for everything else.
     */
    private static final class Renderer extends BlockEntityWithoutLevelRenderer {

        private final BlockEntityWithoutLevelRenderer delegate;

        Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
            // The superclass is only built to satisfy its constructor; drawing and reload are
            // handled by the delegate or by the code below.
            super(mc.m_167982_(), mc.m_167973_());
            this.delegate = delegate;
        }

        @Override
        public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
                              MultiBufferSource buffers, int packedLight, int packedOverlay) {
            SignImage image = find(stack);
            if (image == null) {
                delegate.m_108829_(stack, transformType, poseStack, buffers, packedLight, packedOverlay);
                return;
            }

            for (SignImage.Batch batch : image.itemBatches(1.0)) {
                // Batch textures must be Tex instances, or this cast throws.
                Mc.quads(buffers.m_6299_(((Tex) batch.texture).renderType), poseStack, batch, packedLight);
            }

            // Runs only after every batch has been queued.
            MarumaSign.drawn(image);
        }

        @Override
        public void m_6213_(ResourceManager resourceManager) {
            // Forwarded so the wrapped renderer still receives resource reloads.
            delegate.m_6213_(resourceManager);
        }
    }
}
