/*
 * Replaces the client's item model mesher with a wrapper. A sign item stack for which
 * SignItems.find returns data gets one cached BuiltInModel, so SignItemStackRenderer draws it;
 * every other lookup and registration goes to the wrapped mesher. The cached model is rebuilt when
 * the plain sign's model changes and dropped when func_178085_b runs.
 */
package obvino.obvino_sign.forge.mc1_8;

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

/** Wraps the item model mesher: a sign with MarumaSign data gets a built-in
 * model, so it is drawn by {@link SignItemStackRenderer}; every other call is
 * delegated. */
final class SignItemModelMesher extends ItemModelMesher {

    /**
     * Holds all registrations; the overrides below forward to it rather than to this instance's
     * inherited state.
     */
    private final ItemModelMesher original;
    private IBakedModel signModel;
    private IBakedModel cachedBaseModel;

    SignItemModelMesher(ItemModelMesher original) {
        // Built on the wrapped mesher's model manager, the same one func_178083_a returns.
        super(original.func_178083_a());
        this.original = original;
    }

    @Override
    public IBakedModel func_178089_a(ItemStack stack) {
        if (stack != null && SignItems.isSign(stack.func_77973_b())) {
            SignImage sign = SignItems.find(stack);
            if (sign != null) {
                return getSignModel();
            }
        }
        return original.func_178089_a(stack);
    }

    /** A built-in model using the plain sign model's camera transforms, cached
     * until that base model changes. */
    private IBakedModel getSignModel() {
        // The plain sign stack supplies the camera transforms; the missing model is used instead
        // when that stack has no model.
        IBakedModel base = original.func_178089_a(new ItemStack(Items.field_151155_ap));
        if (base == null) {
            base = func_178083_a().func_174951_a(); // the missing model
        }
        // Compared by identity, so a new base object after a model reload yields a new built-in
        // model with its transforms.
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
        // Cleared after the wrapped call so the next sign lookup rebuilds from the new base model.
        signModel = null;
        cachedBaseModel = null;
    }

}
