/*
 * Replaces how standing-sign items are drawn by swapping two fields of the game's item renderer,
 * found by field type through reflection, for wrappers. install puts a Shaper in place of the
 * model shaper and a Renderer in place of the block-entity-without-level renderer. find decides
 * from the item's block and its stored sign text whether a stack gets an image. For such stacks
 * Shaper returns a BuiltInModel, which routes drawing to the custom item renderer, and Renderer
 * then draws the image's batches. Every other stack passes straight through to the wrapped
 * objects.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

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
import net.minecraft.nbt.Tag;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.StandingSignBlock;

/**
 * アイテムとして持つ看板の見た目を置き換える。
 * 看板アイテムの描画は {@code ItemModelShaper} と {@code BlockEntityWithoutLevelRenderer} を包んで行う。
 *
 * <p>看板型アイテムの判定は BlockItem のブロック型で行う（継承を見る）。
 */
final class SignItems {

    private static Field shaper;

    private static Field renderer;

    private SignItems() {}

    static void install(Minecraft mc) {
        var visual = mc.getItemRenderer();
        if (visual == null) return;
        // The reflected fields are looked up only on the first install and kept in static fields;
        // both are set together, so checking renderer alone is enough.
        if (renderer == null) {
            renderer = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
            shaper = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
        }

        var delegate = (BlockEntityWithoutLevelRenderer) Reflect.get(renderer, visual);
        // The instanceof checks keep a repeated install from wrapping a wrapper, so each field
        // holds at most one layer.
        if (delegate != null && !(delegate instanceof Renderer)) {
            Reflect.set(renderer, visual, new Renderer(delegate, mc));
        }
        var shapes = (ItemModelShaper) Reflect.get(shaper, visual);
        if (shapes != null && !(shapes instanceof Shaper)) {
            Reflect.set(shaper, visual, new Shaper(shapes, mc));
        }
    }

    /** 看板型アイテムの描画物を返す。置き換え対象でなければ null（素のまま描く）。 */
    static SignImage find(ItemStack stack) {
        var item = stack.getItem();
        if (!(item instanceof BlockItem block)) return null;
        if (!(block.getBlock() instanceof StandingSignBlock)) return null;
        var contents = SignItemData.blockEntityTag(stack);
        if (contents == null) return null;
        // Slots 0 to 3 hold the front text and 4 to 7 the back; unfilled slots stay null, and the
        // older format fills only 0 to 3.
        var lines = new String[8];
        // A front_text key marks the layout with separate front and back compounds; without it the
        // older Text1 to Text4 string keys are read.
        if (contents.contains("front_text")) {
            readLines(contents.getCompound("front_text"), lines, 0);
            readLines(contents.getCompound("back_text"), lines, 4);
        } else {
            for (var i = 0; i < 4; i++) lines[i] = contents.getString("Text" + (i + 1));
        }
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag text, String[] lines, int offset) {
        var messages = text.getList("messages", Tag.TAG_STRING);
        // Copies at most four strings into consecutive slots from offset; a shorter list leaves
        // the rest null and extra entries are ignored, while a missing key or one of another type
        // gives an empty list and writes nothing.
        for (var i = 0; i < 4 && i < messages.size(); i++) lines[offset + i] = messages.getString(i);
    }

    private static final class Shaper extends ItemModelShaper {
        private final ItemModelShaper delegate;
        /** 元のモデル → 看板アイテム用の組み込みモデル。 */
        private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelShaper delegate, Minecraft mc) {
            // The tables that super builds are bypassed: the overrides below send registration,
            // lookup and cache rebuilding to the wrapped shaper.
            super(mc.getModelManager());
            this.delegate = delegate;
        }

        @Override
        public BakedModel getItemModel(ItemStack stack) {
            var real = delegate.getItemModel(stack);
            // Stacks with no image keep their real model, so find runs for every stack whose model
            // is asked for.
            if (real == null || find(stack) == null) return real;
            // The BuiltInModel copies the real model's transforms, particle icon and lighting, so
            // placement in hand or GUI stays the same while drawing moves to Renderer; it is
            // cached by the identity of the real model, so each baked model gets one wrapper.
            return builtIn.computeIfAbsent(real, m -> new BuiltInModel(
                    m.getTransforms(), ItemOverrides.EMPTY, m.getParticleIcon(), m.usesBlockLight()));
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
            // Cleared after the delegate rebuilds, because the cached wrappers were made from
            // baked models that a reload replaces.
            builtIn.clear();
        }
    }

    private static final class Renderer extends BlockEntityWithoutLevelRenderer {
        private final BlockEntityWithoutLevelRenderer delegate;

        Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
            super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
            this.delegate = delegate;
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                                 MultiBufferSource buffers, int lightCoords, int overlayCoords) {
            var image = find(stack);
            // Stacks with no image, including every item that is not a standing sign, go to the
            // wrapped renderer untouched.
            if (image == null) {
                delegate.renderByItem(stack, context, pose, buffers, lightCoords, overlayCoords);
                return;
            }
            for (var batch : image.itemBatches(1)) {
                // Each batch's texture must be a Tex, since the render type that picks the buffer
                // is read from it.
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), pose, batch, lightCoords);
            }
            // MarumaSign.drawn is told of the image only after all of its batches are queued.
            MarumaSign.drawn(image);
        }

        @Override
        public void onResourceManagerReload(ResourceManager manager) {
            // The reload goes to the wrapped renderer, which still draws every stack without an
            // image.
            delegate.onResourceManagerReload(manager);
        }
    }
}
