/*
 * Hooks item rendering so that standing-sign items whose stored text maps to an image are drawn as
 * that image. install wraps the ItemRenderer's shaper and its block-entity-without-level renderer
 * once. The Shaper swaps such items' models for a BuiltInModel, which sends their rendering to the
 * wrapped Renderer; the Renderer draws the image batches or defers to the original renderer. find
 * is the shared test that both wrappers run on every call: it turns an item's BlockEntityTag into
 * lines and asks MarumaSign for an image.
 */
package obvino.obvino_sign.forge.mc1_17_1;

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

/**
 * 看板アイテムの描画フック。
 *
 *  - [Shaper] は画像付きの看板アイテムのモデルを [BuiltInModel] に置き換え、描画を [Renderer] に回す。
 *  - [Renderer] は画像付きの看板アイテムを画像として描き、それ以外は元の描画者に任せる。
 */
final class SignItems {

    /**
     * Both reflected fields are resolved together on the first install and cached for later calls.
     */
    private static Field shaperField;
    private static Field rendererField;

    private SignItems() {
    }

    /**
     * ItemRenderer が持つ描画者とモデルシェイパを、まだなら [Renderer]/[Shaper] で包んで差し替える。
     */
    static void install(final Minecraft mc) {
        // mc.m_91291_() can be null early on; in that case nothing is installed on this tick.
        final ItemRenderer itemRenderer = mc.m_91291_();
        if (null == itemRenderer) {
            return;
        }
        // Only rendererField is checked, because both fields are assigned in the same step.
        if (null == rendererField) {
            rendererField = Reflect.fieldOfType(
                ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
            shaperField = Reflect.fieldOfType(
                ItemRenderer.class, ItemModelShaper.class);
        }
        final BlockEntityWithoutLevelRenderer blockEntityRenderer
            = (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, itemRenderer);
        // The instanceof checks keep install idempotent across ticks and stop a wrapper from being
        // wrapped again.
        if (null != blockEntityRenderer
            && !(blockEntityRenderer instanceof Renderer)) {
            Reflect.set(rendererField, itemRenderer,
                new Renderer(blockEntityRenderer, mc));
        }
        final ItemModelShaper shaper
            = (ItemModelShaper) Reflect.get(shaperField, itemRenderer);
        if (null != shaper
            && !(shaper instanceof Shaper)) {
            Reflect.set(shaperField, itemRenderer, new Shaper(shaper, mc));
        }
    }

    /**
     * 立て看板アイテムの `BlockEntityTag` から行を読み、対応する画像を返す。
     * `front_text`/`back_text` 形式と `Text1`〜`Text4` 形式の両方を受ける。
     */
    static SignImage find(final ItemStack stack) {
        final Item item = stack.m_41720_();
        if (!(item instanceof BlockItem)
            || !(((BlockItem) item).m_40614_() instanceof StandingSignBlock)) {
            return null;
        }

        final CompoundTag tag = SignItemData.blockEntityTag(stack);
        if (null == tag) {
            return null;
        }
        // Eight slots: front lines fill 0 to 3 and back lines fill 4 to 7. With the Text1 to Text4
        // layout only 0 to 3 are filled, and 4 to 7 stay null.
        final String[] lines = new String[8];
        // The presence of front_text alone selects the front/back layout; back_text is then read
        // without its own check.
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

    private static void readLines(final CompoundTag text, final String[] lines,
                                       final int offset) {
        // Only list elements of NBT type 8 (string) are requested, and at most four are copied, so
        // a shorter list leaves the later slots null.
        final ListTag messages = text.m_128437_("messages", 8);
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            lines[offset + i] = messages.m_128778_(i);
        }
    }


    /** 画像付きの看板アイテムのモデルを [BuiltInModel] にすり替えるモデルシェイパ。 */
    private static final class Shaper extends ItemModelShaper {

        /**
         * The original shaper; every query except the per-stack model lookup forwards to it
         * unchanged.
         */
        private final ItemModelShaper delegate;

        // 元モデルごとに作った BuiltInModel。モデル再読み込み時に破棄する。
        private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

        Shaper(final ItemModelShaper delegate, final Minecraft mc) {
            super(mc.m_91304_());
            this.delegate = delegate;
        }

        @Override
        public BakedModel m_109406_(final ItemStack stack) {
            // find runs after the delegate lookup on every call, so a change in a stack's text
            // takes effect without a model reload.
            final BakedModel original = delegate.m_109406_(stack);

            // 画像付きの看板アイテムだけ BuiltInModel にして描画を Renderer に回す
            if (null == original
                || null == SignItems.find(stack)) {
                return original;
            }

            BakedModel built = builtIn.get(original);
            if (null == built) {
                // Created once per original model and then reused, so all image-carrying stacks
                // that resolve to the same original share one BuiltInModel.
                built = new BuiltInModel(
                        original.m_7442_(),
                        ItemOverrides.f_111734_,
                        original.m_6160_(),
                        original.m_7547_());
                builtIn.put(original, built);
            }
            return built;
        }

        @Override
        public BakedModel m_109394_(final Item item) {
            return delegate.m_109394_(item);
        }

        @Override
        public ModelManager m_109393_() {
            return delegate.m_109393_();
        }

        @Override
        public void m_109396_(final Item item,
                                final ModelResourceLocation location) {
            delegate.m_109396_(item, location);
        }

        @Override
        public void m_109403_() {
            delegate.m_109403_();
            // Cleared after the delegate rebuilds, so no BuiltInModel made from a discarded
            // original survives the reload.
            builtIn.clear();
        }
    }


    /** 画像付きの看板アイテムを画像として描く描画者。 */
    private static final class Renderer extends BlockEntityWithoutLevelRenderer {

        /**
         * The original renderer, used for every stack without an image and for resource reloads.
         */
        private final BlockEntityWithoutLevelRenderer delegate;

        Renderer(final BlockEntityWithoutLevelRenderer delegate,
                  final Minecraft mc) {
            super(mc.m_167982_(), mc.m_167973_());
            this.delegate = delegate;
        }

        @Override
        public void m_108829_(final ItemStack stack,
                               final ItemTransforms.TransformType transform,
                               final PoseStack poseStack,
                               final MultiBufferSource bufferSource,
                               final int light,
                               final int overlay) {
            // find runs again here because this renderer receives every stack drawn through it,
            // not only the ones the Shaper redirected.
            final SignImage image = find(stack);
            if (null == image) {
                delegate.m_108829_(stack, transform, poseStack,
                                    bufferSource, light, overlay);
                return;
            }
            for (final SignImage.Batch batch
                    : image.itemBatches(1.0)) {
                VertexConsumer consumer = bufferSource.m_6299_(
                        ((Tex) batch.texture).renderType);
                Mc.quads(consumer, poseStack, batch, light);
            }
            // The core is told the image was drawn only after all of its batches are queued.
            MarumaSign.drawn(image);
        }

        @Override
        public void m_6213_(final ResourceManager resourceManager) {
            // Reloads go to the delegate, since it draws every stack without an image.
            delegate.m_6213_(resourceManager);
        }
    }
}
