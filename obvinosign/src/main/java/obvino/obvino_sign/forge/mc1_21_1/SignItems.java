/*
 * Makes standing sign items that carry image text draw that image instead of the vanilla sign
 * model, whether held, dropped or in an item frame. install reads two ItemRenderer fields, found
 * by type through reflection, and wraps both. The model shaper wrapper gives such stacks a
 * built-in model so that drawing goes to the item renderer's special renderer. The renderer
 * wrapper then draws the image batches. Both wrappers call find to decide for each stack, and
 * every other stack goes straight to the wrapped vanilla object.
 */
package obvino.obvino_sign.forge.mc1_21_1;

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
import net.minecraft.nbt.Tag;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.StandingSignBlock;

/** 手持ち/ドロップ/アイテム枠の看板アイテムへの焼き込み絵名を注入するホルダー。 */
final class SignItems {

    private SignItems() {}

    /** バニラの {@link ItemRenderer} の 2 フィールド (看板をスペシャルレンダラーで描く BEWLR・モデル選択 Shaper) を
     *  焼き込み絵対応品にすげ替える。 */
    static void install(Minecraft mc) {
        ItemRenderer itemRenderer = mc.getItemRenderer();
        // Returns before touching the cached fields, so a later call made once the item renderer
        // exists can still install.
        if (itemRenderer == null) return;
        // Both fields are resolved in the same step, so a non-null rendererField means shaperField
        // has been looked up too; the lookup runs only on the first install.
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
        }
        BlockEntityWithoutLevelRenderer bewlr =
                (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, itemRenderer);
        // The instanceof check keeps a repeated install from wrapping an existing wrapper, which
        // would nest delegates and run find twice per draw.
        if (bewlr != null && !(bewlr instanceof Renderer)) {
            Reflect.set(rendererField, itemRenderer, new Renderer(bewlr, mc));
        }

        // モデル選択も差し込む
        ItemModelShaper shaper = (ItemModelShaper) Reflect.get(shaperField, itemRenderer);
        // The same guard applies here, so install can be called again without stacking Shaper
        // instances.
        if (shaper != null && !(shaper instanceof Shaper)) {
            Reflect.set(shaperField, itemRenderer, new Shaper(shaper, mc));
        }
    }

    /** 焼き込み絵のある看板スタックの絵名 (なければ null)。 */
    static SignImage find(ItemStack stack) {
        // Any other item, including non-sign block items, gets null and is rendered by vanilla
        // unchanged.
        if (!(stack.getItem() instanceof BlockItem blockItem)
                || !(blockItem.getBlock() instanceof StandingSignBlock)) {
            return null;
        }
        CompoundTag tag = SignItemData.blockEntityTag(stack);
        if (tag == null) return null;
        // Slots that are never filled stay null: the legacy layout leaves 4-7 null, and a side
        // with only two messages leaves its last two slots null. itemSign receives the array as
        // is.
        String[] lines = new String[8];
        if (tag.contains("front_text")) { // 両面: 表 0-3・裏 4-7
            readLines(tag.getCompound("front_text"), lines, 0);
            readLines(tag.getCompound("back_text"), lines, 4);
        } else {
            // Legacy layout without front_text: the keys Text1 to Text4 fill slots 0-3 only.
            for (int i = 0; i < 4; i++) lines[i] = tag.getString("Text" + (i + 1));
        }
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(CompoundTag side, String[] lines, int offset) {
        ListTag messages = side.getList("messages", Tag.TAG_STRING);
        // Copies at most four entries into the side's slots, so extra messages are ignored and a
        // shorter list leaves its trailing slots untouched.
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            lines[offset + i] = messages.getString(i);
        }
    }

    /** 焼き込み絵付き看板スタックのモデルを built-in モデルに差し替え、vanilla の gui /
     *  ground / fixed 行列を使わせる (PoseStack は item display の transform 済み)。 */
    private static final class Shaper extends ItemModelShaper {
        private final ItemModelShaper delegate;
        /**
         * Keyed by object identity of the vanilla baked model, so each original model maps to one
         * BuiltInModel that is reused every frame until rebuildCache clears the map.
         */
        private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelShaper delegate, Minecraft mc) {
            // The superclass is built only to satisfy the constructor; every lookup below goes
            // through delegate.
            super(mc.getModelManager());
            this.delegate = delegate;
        }

        @Override
        public BakedModel getItemModel(ItemStack stack) {
            BakedModel baked = delegate.getItemModel(stack);
            // A stack with no model or no image returns the delegate's model unchanged, so only
            // image signs get the substitute.
            if (baked == null || find(stack) == null) return baked;
            // The built-in model keeps the original transforms, particle icon and block-light
            // flag, so display positioning matches vanilla. Because it is a built-in model, the
            // item renderer sends drawing to the BlockEntityWithoutLevelRenderer, which is the
            // Renderer below.
            return builtIn.computeIfAbsent(baked, b -> new BuiltInModel(
                    b.getTransforms(), ItemOverrides.EMPTY, b.getParticleIcon(), b.usesBlockLight()));
        }

        @Override public BakedModel getItemModel(Item item) {
            return delegate.getItemModel(item);
        }
        @Override public ModelManager getModelManager() {
            return delegate.getModelManager();
        }
        @Override public void register(Item item, ModelResourceLocation location) {
            delegate.register(item, location);
        }
        @Override public void rebuildCache() {
            delegate.rebuildCache();
            builtIn.clear(); // 差し替えモデルのキャッシュも作り直させる
        }
    }

    /** 焼き込み絵付き看板スタックを自前で描き、その他はバニラに委譲する BlockEntityWithoutLevelRenderer。 */
    private static final class Renderer extends BlockEntityWithoutLevelRenderer {
        private final BlockEntityWithoutLevelRenderer delegate;

        Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
            super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
            this.delegate = delegate;
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
                MultiBufferSource buffer, int packedLight, int packedOverlay) {
            // find runs again here because this method is reached for every special-rendered item,
            // not only for the stacks the Shaper swapped.
            SignImage image = find(stack);
            if (image == null) {
                delegate.renderByItem(stack, transformType, poseStack, buffer, packedLight, packedOverlay);
                return;
            }
            for (SignImage.Batch p : image.itemBatches(1.0)) {
                // Each batch goes into the buffer for its own texture's render type; batch
                // textures must be Tex instances, or the cast throws ClassCastException.
                Mc.quads(buffer.getBuffer(((Tex) p.texture).renderType), poseStack, p, packedLight);
            }
            MarumaSign.drawn(image);
        }

        /** リロードは委譲先に回す。 */
        @Override public void onResourceManagerReload(ResourceManager resourceManager) {
            delegate.onResourceManagerReload(resourceManager);
        }
    }

    /**
     * Cached reflected fields, written once by install and read on later installs.
     */
    private static Field rendererField;
    private static Field shaperField;
}
