/*
 * Hooks item drawing so that standing-sign items whose block entity text maps to a sign image are
 * drawn from that image. install uses reflection to replace the static ItemStackTileEntityRenderer
 * instance with Renderer and the item renderer's ItemModelMesher with Shaper, each wrapping the
 * original. Shaper gives matching stacks a BuiltInModel, so the game draws them through the stack
 * renderer, where Renderer emits the image's item batches. Both decide through find, and every
 * other stack goes to the wrapped object unchanged.
 */
package obvino.obvino_sign.forge.mc1_15_2;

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
import net.minecraft.client.renderer.model.ItemOverrideList;
import net.minecraft.client.renderer.model.ModelManager;
import net.minecraft.client.renderer.model.ModelResourceLocation;
import net.minecraft.client.renderer.tileentity.ItemStackTileEntityRenderer;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;

/**
 * Wraps the item model mesher and the item stack renderer so sign items carrying sign text
 * are drawn as their sign image.
 */
final class SignItems {
    /**
     * Both fields are looked up by type on the first install and cached.
     */
    private static Field shaperField;
    private static Field rendererField;

    private SignItems() {
    }

    static void install(Minecraft mc) {
        ItemRenderer itemRenderer = mc.func_175599_af();
        // The item renderer can still be null early on; a later tick retries.
        if (itemRenderer == null) return;
        if (rendererField == null) {
            // The static field of ItemStackTileEntityRenderer whose type is the class itself,
            // which is why it is read with a null receiver.
            rendererField = Reflect.fieldOfType(ItemStackTileEntityRenderer.class, ItemStackTileEntityRenderer.class);
            shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelMesher.class);
        }
        ItemStackTileEntityRenderer renderer = (ItemStackTileEntityRenderer)Reflect.get(rendererField, null);
        // The instanceof checks stop a wrapper from being wrapped again on later calls.
        if (renderer != null && !(renderer instanceof Renderer))
            Reflect.setStaticFinal(rendererField, new Renderer(renderer));
        ItemModelMesher shaper = (ItemModelMesher)Reflect.get(shaperField, itemRenderer);
        if (shaper != null && !(shaper instanceof Shaper))
            Reflect.set(shaperField, itemRenderer, new Shaper(shaper, mc));
    }

    /**
     * Returns null for items that are not a BlockItem of a StandingSignBlock, or that have no
     * block entity tag. Otherwise it reads Text1 to Text4 and lets MarumaSign.itemSign decide.
     */
    static SignImage find(ItemStack stack) {
        Item item = stack.func_77973_b();
        if (!(item instanceof BlockItem) || !(((BlockItem)item).func_179223_d() instanceof StandingSignBlock)) return null;
        CompoundNBT tag = SignItemData.blockEntityTag(stack);
        if (tag == null) return null;
        String[] lines = new String[4];
        for (int i = 0; i < 4; i++) lines[i] = tag.func_74779_i("Text" + (i + 1));
        return MarumaSign.itemSign(lines);
    }

    private static final class Shaper extends ItemModelMesher {
        private final ItemModelMesher delegate;
        /**
         * Maps each wrapped model to its BuiltInModel by object identity, so each distinct model
         * object gets one replacement.
         */
        private final Map<IBakedModel, IBakedModel> builtIn = new IdentityHashMap<>();

        Shaper(ItemModelMesher delegate, Minecraft mc) {
            // The superclass needs this constructor argument, but the lookups that are overridden
            // forward to delegate.
            super(mc.func_209506_al());
            this.delegate = delegate;
        }

        @Override
        public IBakedModel func_178089_a(ItemStack stack) {
            IBakedModel model = delegate.func_178089_a(stack);
            // Models for stacks with no sign image pass through unchanged.
            if (model == null || find(stack) == null) return model;
            IBakedModel replaced = builtIn.get(model);
            if (replaced == null) {
                // Tries the four-argument constructor first and falls back to the three-argument
                // one when Reflect.construct returns null.
                replaced = (IBakedModel)Reflect.construct(BuiltInModel.class, model.func_177552_f(),
                        ItemOverrideList.field_188022_a, model.func_177554_e(), Boolean.FALSE);
                if (replaced == null) replaced = (IBakedModel)Reflect.construct(BuiltInModel.class, model.func_177552_f(),
                        ItemOverrideList.field_188022_a, model.func_177554_e());
                builtIn.put(model, replaced);
            }
            return replaced;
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

        /**
         * Clears the cache together with the delegate, so replacements built for the old models
         * are not returned afterwards.
         */
        @Override
        public void func_178085_b() {
            delegate.func_178085_b();
            builtIn.clear();
        }
    }

    private static final class Renderer extends ItemStackTileEntityRenderer {
        private final ItemStackTileEntityRenderer delegate;

        Renderer(ItemStackTileEntityRenderer delegate) {
            this.delegate = delegate;
        }

        @Override
        public void func_228364_a_(ItemStack stack, MatrixStack poseStack, IRenderTypeBuffer buffers, int light, int overlay) {
            // Stacks with no sign image are drawn by the wrapped renderer.
            SignImage image = find(stack);
            if (image == null) {
                delegate.func_228364_a_(stack, poseStack, buffers, light, overlay);
                return;
            }
            // Each batch is drawn at scale 1.0 into the buffer for its texture's render type, and
            // the image is then reported to MarumaSign.drawn.
            for (SignImage.Batch batch : image.itemBatches(1.0))
                Mc.quads(buffers.getBuffer(((Tex)batch.texture).renderType), poseStack, batch, light);
            MarumaSign.drawn(image);
        }
    }
}
