/*
 * Makes sign items that carry an image render as that image by wrapping two parts of the client's
 * item rendering through reflection. install swaps the item renderer's model mesher for a Shaper
 * and the static item-stack renderer for a Renderer, each wrapping the object it replaces. For a
 * stack that find resolves to an image, Shaper hands back a built-in model, and Renderer draws the
 * image's batches. Every other stack goes through the wrapped originals. Both wrappers depend on
 * find, which reads four text lines from the stack's block entity data.
 */
package obvino.obvino_sign.forge.mc1_16_5;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.block.StandingSignBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.ItemModelMesher;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.model.BuiltInModel;
import net.minecraft.client.renderer.model.IBakedModel;
import net.minecraft.client.renderer.model.ItemCameraTransforms;
import net.minecraft.client.renderer.model.ItemOverrideList;
import net.minecraft.client.renderer.model.ModelManager;
import net.minecraft.client.renderer.model.ModelResourceLocation;
import net.minecraft.client.renderer.tileentity.ItemStackTileEntityRenderer;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;

/** 画像付きの看板アイテムを、看板の画像として描画するロジック。
 *
 *  - モデル: ItemModelMesher を差し替え、画像がある看板アイテムには
 *    BuiltInModel を返してアイテム用レンダラーで描かせる。
 *  - 描画: ItemStackTileEntityRenderer を差し替え、画像があればその画像を描き、
 *    なければ元のレンダラーに任せる。 */
final class SignItems {

    /**
     * Reflective handles cached across calls; both are resolved together on the first install, so
     * a non-null rendererField means shaperField was looked up too.
     */
    private static Field shaperField;
    private static Field rendererField;

    private SignItems() {}

    /** ItemRenderer と ItemStackTileEntityRenderer の内部フィールドを
     *  リフレクションで差し替えるフック。
     */
    static void install(final Minecraft mc) {
        ItemRenderer item;
        item = mc.func_175599_af();
        if(item == null) 
            return;
        if(rendererField == null) {
            rendererField = Reflect.fieldOfType(
                ItemStackTileEntityRenderer.class,
                ItemStackTileEntityRenderer.class
            );
            shaperField = Reflect.fieldOfType(
                ItemRenderer.class,
                ItemModelMesher.class
            );
        }
        // The renderer field is read with a null target, so it is static; the instanceof checks
        // mean repeated install calls keep one wrapper instead of nesting wrappers around
        // wrappers.
        ItemStackTileEntityRenderer r = (ItemStackTileEntityRenderer) Reflect.get(rendererField, null);
        if (r != null && !(r instanceof Renderer)) {
            // Written through setStaticFinal because this field is static, unlike the mesher field
            // below, which is set on the item renderer instance.
            Reflect.setStaticFinal(rendererField, new Renderer(r));
        }
        ItemModelMesher m = (ItemModelMesher) Reflect.get(shaperField, item);
        if(m!=null && !(m instanceof Shaper)) {
            Reflect.set(shaperField, item, new Shaper(m, mc));
        }
    }

    /** Reads the sign text from the stack's block entity NBT and returns
     *  its image, or null when the stack is not a standing sign item */
    static SignImage find(final ItemStack stack) {
        if(!(stack.func_77973_b() instanceof BlockItem)) 
            return null;
        if(!(((BlockItem) stack.func_77973_b()).func_179223_d() instanceof StandingSignBlock)) 
            return null;
        // Without block entity data there is no text to read, so no image is looked up.
        CompoundNBT be = SignItemData.blockEntityTag(stack);
        if(be==null)
            return null;
        // Collects the lines stored under Text1 to Text4 in order and returns whatever
        // MarumaSign.itemSign makes of them.
        String[] t = new String[4];
        for(int i=0;i<4;i++) {
            t[i] = be.func_74779_i("Text"+(i+1));
        }
        return MarumaSign.itemSign(t);
    }

    /** 画像付きの看板アイテムには、元のモデルから作った BuiltInModel を返す。
     *  それ以外はデリゲートする */
    private static final class Shaper extends ItemModelMesher {

        private final ItemModelMesher delegate;
        /**
         * Keyed by the identity of the delegate's model, so each distinct baked model is wrapped
         * once and reused on later lookups instead of allocating a new BuiltInModel per call.
         */
        private final Map<IBakedModel, IBakedModel> builtIn
            = new IdentityHashMap<IBakedModel, IBakedModel>();

        Shaper(ItemModelMesher delegate, Minecraft mc) {
            super(mc.func_209506_al());
            this.delegate = delegate;
        }

        @Override
        public IBakedModel func_178089_a(final ItemStack stack) {
            IBakedModel m;
            m = delegate.func_178089_a(stack);
            // A missing model, or a stack without an image, gets the delegate's model unchanged;
            // find runs on every lookup, so a change of text takes effect without touching the
            // cache.
            if(m == null || find(stack) == null)
                return m;
            IBakedModel builtModel;
            builtModel = builtIn.get(m);
            if(builtModel == null) {
                // Copies three properties of the original model and pairs them with the empty
                // override list, so the original model's overrides do not apply to image-bearing
                // items.
                builtModel = new BuiltInModel(
                    m.func_177552_f(),
                    ItemOverrideList.field_188022_a,
                    m.func_177554_e(), m.func_230044_c_()
                );
                builtIn.put(m, builtModel);
            }
            return builtModel;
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
        public void func_199311_a(Item item, ModelResourceLocation mrl) {
            delegate.func_199311_a(item, mrl);
        }

        @Override
        public void func_178085_b() {
            delegate.func_178085_b();
            // Cleared after forwarding, so built-in models made from the old delegate models are
            // dropped and rebuilt lazily from whatever the delegate returns next.
            builtIn.clear();
        }
    }

    /** 画像付きの看板アイテムはその画像を描く。
    それ以外の処理は全て元のレンダラーに引数を渡すだけ。 */
    private static final class Renderer extends ItemStackTileEntityRenderer {

        private final ItemStackTileEntityRenderer delegate;

        Renderer(ItemStackTileEntityRenderer delegate) {
            this.delegate = delegate;
        }

        @Override
        public void func_239207_a_(
            final ItemStack stack, final ItemCameraTransforms.TransformType ctx, 
            final MatrixStack pose, final IRenderTypeBuffer buf,
            final int light, final int olay
        ) {
            // Runs the same lookup the Shaper does; a null image passes every argument unchanged
            // to the wrapped renderer.
            SignImage img = find(stack);
            if(img == null) {
                delegate.func_239207_a_(stack, ctx, pose, buf, light, olay);
                return;
            }
            // Every batch texture must be a Tex, because its render type selects the vertex buffer
            // that the quads are written into.
            for(SignImage.Batch b : img.itemBatches(1.0)) {
                Mc.quads(buf.getBuffer(((Tex) b.texture).renderType), pose, b, light);
            }
            // Reported only after all batches are queued, and only for image-bearing stacks.
            MarumaSign.drawn(img);
        }
    }
}
