/*
 * Makes sign items that carry text render as the sign's picture. install runs every tick and wraps
 * the game's model lookup and its static item renderer. The model wrapper returns a BuiltInModel
 * for stacks where find yields a picture. The renderer wrapper draws that picture's batches, and
 * every other stack goes to the wrapped originals. find is the single test both wrappers share.
 */
package obvino.obvino_sign.forge.mc1_16_1;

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

/**
 * 看板アイテムを看板と同じ絵で描くためのフック。
 *
 * モデル取得を包んで看板のモデルだけを BuiltInModel へ切り替え、
 * 既定の TEISR を包んだレンダラーで絵を描く。看板以外は元の経路へ任せる。
 */
final class SignItems {
    private SignItems() { }

    private static Field shaperField;
    private static Field rendererField;

    /** tick ごとに呼ばれ、まだ差し替えていないものだけを差し替える */
    static void install(Minecraft mc) {
        ItemRenderer itemRenderer = mc.func_175599_af();
        if (itemRenderer == null) return;  // 描画初期化より先に届きうる
        if (rendererField == null) {
            // 既定の TEISR はレンダラー自身が静的に持つ単一インスタンス
            rendererField = Reflect.fieldOfType(ItemStackTileEntityRenderer.class,
                    ItemStackTileEntityRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelMesher.class);
        }
        // The renderer field is static, hence the null target; the instanceof checks keep repeated
        // installs from wrapping twice.
        ItemStackTileEntityRenderer current = (ItemStackTileEntityRenderer) Reflect.get(rendererField, null);
        if (current != null && !(current instanceof Renderer)) {
            // 既存の TEISR を包んで差し替える
            Reflect.setStaticFinal(rendererField, new Renderer(current));
        }
        // モデル取得も包んで差し替える
        ItemModelMesher current2 = (ItemModelMesher) Reflect.get(shaperField, itemRenderer);
        if (current2 != null && !(current2 instanceof Shaper)) {
            // The mesher belongs to the item renderer instance, so it is swapped on that object
            // rather than statically.
            Reflect.set(shaperField, itemRenderer, new Shaper(current2, mc));
        }
    }

    /** 看板アイテムから絵を引く。看板でないか BlockEntityTag が無ければ null */
    static SignImage find(ItemStack stack) {
        Item item = stack.func_77973_b();
        if (!(item instanceof BlockItem)
                || !(((BlockItem) item).func_179223_d() instanceof StandingSignBlock)) {
            return null;
        }
        CompoundNBT tag = SignItemData.blockEntityTag(stack);
        if (tag == null) return null;
        // Keys Text1 to Text4 fill indices 0 to 3; the core decides whether these lines give a
        // picture, and a null result sends the stack down the normal path.
        String[] lines = new String[4];
        for (int i = 0; i < 4; i++) {
            lines[i] = tag.func_74779_i("Text" + (i + 1));
        }
        return MarumaSign.itemSign(lines);
    }

    /** モデル取得を包み、看板だけを BuiltInModel へ切り替える */
    private static final class Shaper extends ItemModelMesher {
        private final ItemModelMesher delegate;
        // 元モデルごとに作った BuiltInModel
        private final Map<IBakedModel, IBakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelMesher delegate, Minecraft mc) {
            // The superclass needs this argument, but every lookup overridden here goes to the
            // delegate.
            super(mc.func_209506_al());
            this.delegate = delegate;
        }

        /** 看板なら元モデルの設定を引き継いだ BuiltInModel を返す */
        @Override
        public IBakedModel func_178089_a(ItemStack stack) {
            IBakedModel model = delegate.func_178089_a(stack);
            // find runs on every lookup, so a stack is switched only while its tag still gives a
            // picture; null models pass through untouched.
            if (model == null || find(stack) == null) return model;
            return builtIn.computeIfAbsent(model, original -> new BuiltInModel(original.func_177552_f(),
                    ItemOverrideList.field_188022_a,
                    original.func_177554_e(), original.func_230044_c_()));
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
        public void func_199311_a(Item item, ModelResourceLocation location) {
            delegate.func_199311_a(item, location);
        }

        @Override
        public void func_178085_b() {
            delegate.func_178085_b();
            builtIn.clear();  // 再構築後のモデルで作り直す
        }
    }

    /**
     * Wraps the static item renderer; its delegate is the instance found in install.
     */
    private static final class Renderer extends ItemStackTileEntityRenderer {
        private final ItemStackTileEntityRenderer delegate;

        Renderer(ItemStackTileEntityRenderer delegate) { this.delegate = delegate; }

        @Override
        public void func_239207_a_(ItemStack stack, ItemCameraTransforms.TransformType transformType, MatrixStack matrixStack, IRenderTypeBuffer buffer, int light, int overlay) {
            SignImage sign = find(stack);
            if (sign == null) {
                // 看板でなければ元の TEISR へ任せる
                delegate.func_239207_a_(stack, transformType, matrixStack, buffer, light, overlay);
                return;
            }
            for (SignImage.Batch batch : sign.itemBatches(1.0)) {
                // Each batch goes to the buffer for its own texture's render type, so batches with
                // different textures land in separate buffers.
                Mc.quads(buffer.getBuffer(((Tex) batch.texture).renderType), matrixStack, batch, light);
            }
            // Reported to the core only after every batch is written.
            MarumaSign.drawn(sign);
        }
    }
}
