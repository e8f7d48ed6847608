/*
 * Hooks sign items into item rendering by wrapping two existing objects: the static tile-entity
 * item renderer and the model mesher held by the ItemRenderer. find decides whether a stack is a
 * standing-sign item with stored text and builds its SignImage. Shaper gives those stacks a
 * built-in model so they go through the renderer hook, and Renderer draws their batches, passing
 * every other stack to the wrapped renderer. Both hooks call find, so they agree on which stacks
 * count as signs. install can be called repeatedly, because each hook is replaced only when it is
 * not already a wrapper.
 */
package obvino.obvino_sign.forge.mc1_14_4;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.block.StandingSignBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemModelMesher;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.model.BuiltInModel;
import net.minecraft.client.renderer.model.IBakedModel;
import net.minecraft.client.renderer.model.ItemOverrideList;
import net.minecraft.client.renderer.model.ModelManager;
import net.minecraft.client.renderer.model.ModelResourceLocation;
import net.minecraft.client.renderer.tileentity.ItemStackTileEntityRenderer;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;

/**
 * 看板アイテムの描画フック (1.14.4 Forge)。
 * ItemRendererに挟まるレンダラーと、看板かどうかの判定をまとめる。
 */
final class SignItems {
    /**
     * Both reflective fields are looked up once, together, on the first install; only
     * rendererField is tested, so the two must always be assigned as a pair.
     */
    private static Field shaperField;
    private static Field rendererField;

    private SignItems() {
    }

    /**
     * ItemRendererの2つの置換点を差し替える。差し替え済みなら何もしない。
     */
    static void install(Minecraft mc) {
        // Returns without caching any fields when there is no ItemRenderer yet; a later call can
        // retry.
        ItemRenderer renderer = mc.func_175599_af();
        if (renderer == null) return;

        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(ItemStackTileEntityRenderer.class, ItemStackTileEntityRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelMesher.class);
        }

        // レンダラーを差し替え
        ItemStackTileEntityRenderer tesr = (ItemStackTileEntityRenderer) Reflect.get(rendererField, null);
        // The instanceof check stops a second install from wrapping a Renderer inside another
        // Renderer; a null value is left as it is.
        if (tesr != null && !(tesr instanceof Renderer)) {
            Reflect.setStaticFinal(rendererField, new Renderer(tesr));
        }

        ItemModelMesher shaper = (ItemModelMesher) Reflect.get(shaperField, renderer);
        if (shaper != null && !(shaper instanceof Shaper)) {
            // Only this ItemRenderer instance gets the Shaper, and the previous mesher is kept as
            // its delegate.
            Reflect.set(shaperField, renderer, new Shaper(shaper, mc));
        }
    }

    /** 看板アイテムなら書き込まれた内容を、そうでなければnull。 */
    static SignImage find(ItemStack stack) {
        Item item = stack.func_77973_b();
        // Only BlockItems whose block is a StandingSignBlock pass; wall signs and all other items
        // return null without reading any NBT.
        if (!(item instanceof BlockItem) || !(((BlockItem) item).func_179223_d() instanceof StandingSignBlock)) {
            return null;
        }
        // A sign item with no block-entity tag has no written text, so it is treated as a plain
        // item.
        CompoundNBT tag = SignItemData.blockEntityTag(stack);
        if (tag == null) return null;
        String[] lines = new String[4];
        for (int i = 0; i < 4; i++) {
            // Index i reads key "Text" + (i + 1), so the four lines come from Text1 through Text4.
            lines[i] = tag.func_74779_i("Text" + (i + 1));
        }
        return MarumaSign.itemSign(lines);
    }

    /** 看板を描くレンダラー。看板でなければ元のレンダラーを呼ぶ。 */
    private static final class Renderer extends ItemStackTileEntityRenderer {
        private final ItemStackTileEntityRenderer delegate;

        Renderer(ItemStackTileEntityRenderer delegate) {
            this.delegate = delegate;
        }

        @Override
        public void func_179022_a(ItemStack stack) {
            // find runs again on each draw, so a stack that is no longer a sign falls back to the
            // delegate.
            SignImage sign = find(stack);
            if (sign == null) {
                delegate.func_179022_a(stack);
                return;
            }
            // Draws at scale 1.0 in the current transform, then reports the image to MarumaSign as
            // drawn.
            SignRendererBase.drawBatches(sign.itemBatches(1.0));
            MarumaSign.drawn(sign);
        }
    }

    /** 看板アイテムのモデルを組み込みモデルに差し替えるShaper。 */
    private static final class Shaper extends ItemModelMesher {
        private final ItemModelMesher delegate;
        /**
         * Keyed by object identity, so each baked model from the delegate maps to exactly one
         * BuiltInModel, even if models compare equal.
         */
        private final Map<IBakedModel, IBakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelMesher delegate, Minecraft mc) {
            // The superclass needs a ModelManager, but every overridden lookup is answered by the
            // delegate.
            super(mc.func_209506_al());
            this.delegate = delegate;
        }

        @Override
        public IBakedModel func_178089_a(ItemStack stack) {
            IBakedModel model = delegate.func_178089_a(stack);
            // A null or non-sign result from the delegate passes through unchanged, so only sign
            // stacks get a swapped model.
            if (model == null) return null;
            if (find(stack) == null) return model;
            // 組み込みモデルにしてレンダラー経由で描かせる。変換とパーティクルは元のものを使う
            IBakedModel builtInModel = builtIn.get(model);
            // The wrapper is created on first use and then reused, so repeated frames do not
            // allocate a new model.
            if (builtInModel == null) {
                builtInModel = new BuiltInModel(model.func_177552_f(), ItemOverrideList.field_188022_a,
                        model.func_177554_e());
                builtIn.put(model, builtInModel);
            }
            return builtInModel;
        }

        @Override
        public IBakedModel func_199312_b(Item item) {
            return delegate.func_199312_b(item);
        }

        @Override
        public ModelManager func_178083_a() {
            return delegate.func_178083_a();
        }

        @Override
        public void func_199311_a(Item item, ModelResourceLocation modelLocation) {
            delegate.func_199311_a(item, modelLocation);
        }

        @Override
        public void func_178085_b() {
            delegate.func_178085_b();
            // The cache is cleared only after the delegate rebuilds, so models from before the
            // rebuild are not served again as keys.
            builtIn.clear();
        }
    }
}
