/*
 * Wraps the game's item model mesher so that a sign item whose NBT yields an image gets a built-in
 * model, while every other request is forwarded to the wrapped mesher. The built-in model takes
 * its transforms from the plain sign item's model. It is cached until that base model instance
 * changes or func_178085_b runs.
 */
package obvino.obvino_sign.forge.mc1_8_8;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.ItemMeshDefinition;
import net.minecraft.client.renderer.ItemModelMesher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BuiltInModel;
import net.minecraft.client.resources.model.IBakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * 元のItemModelMesherを包み、画像付きの看板アイテムには看板アイテムの変換を引き継いだ
 * ビルトインモデルを返す。それ以外は元のmesherへ委ねる。
 */
final class SignItemModelMesher extends ItemModelMesher {
    private final ItemModelMesher original;
    private IBakedModel signModel;
    private IBakedModel cachedBaseModel;

    SignItemModelMesher(ItemModelMesher original) {
        // The wrapped mesher's model manager goes to the super constructor, and func_178083_a is
        // overridden to return that same manager.
        super(original.func_178083_a());
        this.original = original;
    }

    @Override
    public IBakedModel func_178089_a(ItemStack stack) {
        // Null stacks, non-sign items and signs without an image all go straight to the wrapped
        // mesher.
        if (stack != null && SignItems.isSign(stack.func_77973_b())) {
            SignImage sign = SignItems.find(stack);
            if (sign != null)
                return getSignModel();
        }
        return original.func_178089_a(stack);
    }

    private IBakedModel getSignModel() {
        // The lookup goes to the wrapped mesher with a fresh sign stack, so it gets the ordinary
        // sign model's transforms rather than this wrapper's model.
        IBakedModel base = original.func_178089_a(new ItemStack(Items.field_151155_ap));
        // If the wrapped mesher returns no model, the model manager's func_174951_a result is used
        // as the base instead.
        if (base == null)
            base = func_178083_a().func_174951_a();
        // The wrapper is rebuilt whenever the base model instance changes; otherwise the same
        // instance is returned on every call.
        if (signModel == null || cachedBaseModel != base) {
            cachedBaseModel = base;
            signModel = new BuiltInModel(base.func_177552_f()) {
                @Override
                public boolean func_177556_c() {
                    return false;
                }
            };
        }
        return signModel;
    }

    @Override
    public TextureAtlasSprite func_178082_a(Item item) {
        return original.func_178082_a(item);
    }

    @Override
    public TextureAtlasSprite func_178087_a(Item item, int meta) {
        return original.func_178087_a(item, meta);
    }

    @Override
    public void func_178086_a(Item item, int meta, ModelResourceLocation location) {
        original.func_178086_a(item, meta, location);
    }

    @Override
    public void func_178080_a(Item item, ItemMeshDefinition definition) {
        original.func_178080_a(item, definition);
    }

    @Override
    public ModelManager func_178083_a() {
        return original.func_178083_a();
    }

    @Override
    public void func_178085_b() {
        original.func_178085_b();
        // Clearing the cache after forwarding makes the next imaged sign rebuild its model from
        // the base model that exists then.
        signModel = null;
        cachedBaseModel = null;
    }
}
