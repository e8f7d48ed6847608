/*
 * Draws sign items that carry image data as images. install, called on every Adapter tick, swaps
 * the ItemRenderer's BlockEntityWithoutLevelRenderer and ItemModelShaper fields for the wrappers
 * below unless they are already wrapped. For a stack where find returns an image, Shaper hands
 * back a BuiltInModel made from the usual model, so the item is drawn through the
 * BlockEntityWithoutLevelRenderer. Renderer then writes the image batches there. Every other stack
 * goes to the wrapped originals.
 */
package obvino.obvino_sign.forge.mc1_19_2;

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
 * 看板アイテムの画像描画.
 *
 * <p>{@code ItemRenderer} のモデル取得と BEWLR を反射で差し替え,
 * 画像付きの看板アイテムだけを独自に描画する.
 */
final class SignItems {
    private SignItems() {
    }

    /** ItemRenderer が保持する BEWLR とモデル取得のフィールド. */
    private static Field rendererField;
    private static Field shaperField;

    /** ItemRenderer の BEWLR とモデル取得を差し替える. */
    @SuppressWarnings("unchecked")
    static void install(Minecraft client) {
        ItemRenderer itemRenderer = client.m_91291_();
        if (itemRenderer == null) {
            return;
        }
        // Both fields are found by their declared types on the first install and reused
        // afterwards; testing rendererField alone covers both because they are set together.
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
        }
        BlockEntityWithoutLevelRenderer current = (BlockEntityWithoutLevelRenderer)Reflect.get(rendererField, itemRenderer);
        // The instanceof check makes repeated installs change nothing and keeps a wrapper from
        // being wrapped again.
        if (current != null && !(current instanceof Renderer)) {
            Reflect.set(rendererField, itemRenderer, new Renderer(current, client));
        }
        ItemModelShaper shaper = (ItemModelShaper)Reflect.get(shaperField, itemRenderer);
        if (shaper != null && !(shaper instanceof Shaper)) {
            Reflect.set(shaperField, itemRenderer, new Shaper(shaper, client));
        }
    }

    /** アイテムが看板なら描画データを返す. */
    static SignImage find(ItemStack stack) {
        // Only a BlockItem whose block is a StandingSignBlock qualifies; every other item gives
        // null.
        if (!(stack.m_41720_() instanceof BlockItem blockItem) || !(blockItem.m_40614_() instanceof StandingSignBlock)) {
            return null;
        }
        CompoundTag tag = SignItemData.blockEntityTag(stack);
        if (tag == null) {
            return null;
        }
        // Eight slots: with front_text, slots 0 to 3 take the front and 4 to 7 the back. Otherwise
        // only 0 to 3 are filled from Text1 to Text4, and 4 to 7 stay null.
        String[] lines = new String[8];
        if (tag.m_128441_("front_text")) {
            readLines(tag.m_128469_("front_text"), lines, 0);
            readLines(tag.m_128469_("back_text"), lines, 4);
        }
        else {
            for (int line = 0; line < 4; line++) {
                // m_128461_ is called for all four keys, whether or not each key is present.
                lines[line] = tag.m_128461_("Text" + (line + 1));
            }
        }
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag side, String[] lines, int offset) {
        // 8 は文字列タグの種別
        ListTag messages = side.m_128437_("messages", 8);
        // Takes at most four lines, and fewer when the list is shorter; the remaining slots keep
        // null.
        for (int line = 0; line < 4 && line < messages.size(); line++) {
            lines[offset + line] = messages.m_128778_(line);
        }
    }

    /**
     * 画像付きの看板アイテムを built-in モデルとして返し, BEWLR で描画させる.
     */
    private static final class Shaper extends ItemModelShaper {
        private final ItemModelShaper delegate;
        /**
         * Keyed by identity, with one BuiltInModel per source model, so every stack sharing a
         * model reuses the same replacement.
         */
        private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelShaper delegate, Minecraft client) {
            // Every lookup overridden here goes to delegate, not to the state that super builds.
            super(client.m_91304_());
            this.delegate = delegate;
        }

        @Override
        public BakedModel m_109406_(ItemStack stack) {
            BakedModel model = delegate.m_109406_(stack);
            if (model != null && SignItems.find(stack) != null) {
                BakedModel builtInModel = builtIn.get(model);
                if (builtInModel == null) {
                    // The replacement copies m_7442_, m_6160_ and m_7547_ from the source model
                    // and uses ItemOverrides.f_111734_ for its overrides.
                    builtInModel = new BuiltInModel(model.m_7442_(), ItemOverrides.f_111734_, model.m_6160_(), model.m_7547_());
                    builtIn.put(model, builtInModel);
                }
                return builtInModel;
            }
            return model;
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
        public void m_109396_(Item item, ModelResourceLocation model) {
            delegate.m_109396_(item, model);
        }

        @Override
        public void m_109403_() {
            // The cached replacements are cleared in the same call, so they are not kept after the
            // delegate's m_109403_ runs.
            delegate.m_109403_();
            builtIn.clear();
        }
    }

    /** 看板アイテムだけを絵に置き換え, それ以外のアイテムは本物のレンダラに渡す. */
    private static final class Renderer extends BlockEntityWithoutLevelRenderer {
        private final BlockEntityWithoutLevelRenderer delegate;

        Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft client) {
            super(client.m_167982_(), client.m_167973_());
            this.delegate = delegate;
        }

        @Override
        public void m_108829_(ItemStack stack, ItemTransforms.TransformType transform, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
            // find runs again here for the same stack; when it gives null, the original renderer
            // draws, so other block-entity items look the same as before.
            SignImage sign = SignItems.find(stack);
            if (sign == null) {
                delegate.m_108829_(stack, transform, pose, buffers, light, overlay);
                return;
            }
            // Each batch from itemBatches(1.0) is written into the buffer for its Tex's renderType
            // with the given light; overlay is not used on this path.
            for (SignImage.Batch batch : sign.itemBatches(1.0)) {
                Mc.quads(buffers.m_6299_(((Tex)batch.texture).renderType), pose, batch, light);
            }
            // MarumaSign is told the image was drawn only after all its batches are queued.
            MarumaSign.drawn(sign);
        }

        @Override
        public void m_6213_(ResourceManager resources) {
            // Resource reloads reach the wrapped renderer; the wrapper's own superclass state is
            // not reloaded.
            delegate.m_6213_(resources);
        }
    }
}
