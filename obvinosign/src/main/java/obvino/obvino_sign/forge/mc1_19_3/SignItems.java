/*
 * Hooks image-carrying sign items into item drawing by using reflection to swap two objects held
 * by the game's item renderer for wrappers. One wrapper is a model shaper that hands out a
 * built-in model for such stacks. The other is a renderer that draws the image's quads for them.
 * Both defer to the objects they replaced for every other stack, and both call find on each lookup
 * or draw to decide which stacks count. install can run again without wrapping a wrapper.
 */
package obvino.obvino_sign.forge.mc1_19_3;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

final class SignItems {
    /**
     * Reflected ItemRenderer fields, resolved on the first install that gets past the null check
     * and reused after; shaperField is filled in the same step, so only rendererField is tested.
     */
    private static Field rendererField;
    private static Field shaperField;

    private SignItems() {
    }

    static void install(Minecraft mc) {
        ItemRenderer itemRenderer = mc.m_91291_();
        // Returning before the lookup leaves the fields unresolved, so a later call can still
        // install.
        if (itemRenderer == null) {
            return;
        }
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
        }
        BlockEntityWithoutLevelRenderer renderer = (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, itemRenderer);
        // The instanceof check stops a repeated install from wrapping its own wrapper; a null
        // renderer is left as it is.
        if (renderer != null && !(renderer instanceof Renderer)) {
            Reflect.set(rendererField, itemRenderer, new Renderer(renderer, mc));
        }
        // Swap the shaper too, so sign items carrying an image get a built-in model and
        // are drawn through the renderer above.
        ItemModelShaper shaper = (ItemModelShaper) Reflect.get(shaperField, itemRenderer);
        if (shaper != null && !(shaper instanceof Shaper)) {
            Reflect.set(shaperField, itemRenderer, new Shaper(shaper, mc));
        }
    }

    /**
     * Returns null for any item that is not a block item placing a standing sign, or for a stack
     * without block-entity data; otherwise the result is whatever MarumaSign.itemSign makes of the
     * eight line slots.
     */
    static SignImage find(ItemStack stack) {
        Item item = stack.m_41720_();
        if (!(item instanceof BlockItem) || !(((BlockItem) item).m_40614_() instanceof StandingSignBlock)) {
            return null;
        }
        CompoundTag tag = SignItemData.blockEntityTag(stack);
        if (tag == null)
            return null;
        // Slots 0-3 take the front text and 4-7 the back; the older layout fills only 0-3 and
        // leaves 4-7 null.
        String[] lines = new String[8];
        // Data with a front_text compound is read as per-side message lists, otherwise from the
        // separate Text1 to Text4 keys, so Text1 lands in slot 0 and Text4 in slot 3.
        if (tag.m_128441_("front_text")) {
            readLines(tag.m_128469_("front_text"), lines, 0);
            readLines(tag.m_128469_("back_text"), lines, 4);
        } else {
            for (int line = 0; line < 4; line++) {
                lines[line] = tag.m_128461_("Text" + (line + 1));
            }
        }
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] out, int offset) {
        // At most four entries are copied; a shorter list leaves the remaining slots of that side
        // null.
        ListTag messages = text.m_128437_("messages", 8);
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            out[offset + i] = messages.m_128778_(i);
        }
    }

    /**
     * Forwards every call to the shaper it replaced and changes only the model returned for stacks
     * that find recognises.
     */
    private static final class Shaper extends ItemModelShaper {
        private final ItemModelShaper delegate;
        // Built-in-renderer copy of each underlying sign model, so image signs render
        // through the BEWLR. Non-sign items keep the delegate's model.
        private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelShaper delegate, Minecraft mc) {
            super(mc.m_91304_());
            this.delegate = delegate;
        }

        @Override
        public BakedModel m_109406_(ItemStack stack) {
            BakedModel model = delegate.m_109406_(stack);
            // Missing models and stacks without an image get the delegate's model unchanged.
            if (model == null || SignItems.find(stack) == null)
                return model;
            // Keyed by model identity, so each underlying model is wrapped once; two image signs
            // sharing one model share one built-in copy.
            BakedModel cached = builtIn.get(model);
            if (cached == null) {
                // Built from properties of the underlying model, with the empty overrides constant
                // in place of its own.
                cached = new BuiltInModel(model.m_7442_(), ItemOverrides.f_111734_, model.m_6160_(), model.m_7547_());
                builtIn.put(model, cached);
            }
            return cached;
        }

        @Override public BakedModel m_109394_(Item item) { return delegate.m_109394_(item); }
        @Override public ModelManager m_109393_() { return delegate.m_109393_(); }
        @Override public void m_109396_(Item item, ModelResourceLocation model) { delegate.m_109396_(item, model); }
        /**
         * Clearing after the delegate's rebuild drops copies made from models that the rebuild may
         * have replaced.
         */
        @Override public void m_109403_() {
            delegate.m_109403_();
            builtIn.clear();
        }
    }

    /**
     * Draws the image quads for stacks that find recognises and hands every other stack, and
     * resource reloads, to the renderer it replaced.
     */
    private static final class Renderer extends BlockEntityWithoutLevelRenderer {
        private final BlockEntityWithoutLevelRenderer delegate;

        Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
            super(mc.m_167982_(), mc.m_167973_());
            this.delegate = delegate;
        }

        @Override
        public void m_108829_(ItemStack stack, ItemTransforms.TransformType displayContext, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight, int packedOverlay) {
            SignImage image = find(stack);
            if (image == null) {
                delegate.m_108829_(stack, displayContext, poseStack, buffer, packedLight, packedOverlay);
                return;
            }
            // Each batch is drawn in its own texture's render type, so every batch texture must be
            // a Tex; the item batches are requested at scale 1.0.
            for (SignImage.Batch quads : image.itemBatches(1.0)) {
                VertexConsumer vc = buffer.m_6299_(((Tex) quads.texture).renderType);
                Mc.quads(vc, poseStack, quads, packedLight);
            }
            MarumaSign.drawn(image);
        }

        @Override
        public void m_6213_(ResourceManager manager) {
            delegate.m_6213_(manager);   // reload the wrapped renderer's resources
        }
    }
}
