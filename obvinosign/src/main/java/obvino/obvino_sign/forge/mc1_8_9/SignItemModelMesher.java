/*
 * Wraps the item model lookup so that sign stacks which SignItems resolves to a sign image get a
 * built-in model, while every other lookup and registration call goes to the wrapped mesher. The
 * built-in model copies the camera transforms of the wrapped mesher's model for the plain sign
 * item, and is cached until that base model changes identity or func_178085_b clears the cache.
 */
package obvino.obvino_sign.forge.mc1_8_9;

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
 * Gives sign stacks that carry a sign image a built-in model.
 *
 * <p>Wraps the real mesher so that every other stack keeps resolving through
 * the original logic.</p>
 */
final class SignItemModelMesher extends ItemModelMesher {

    private final ItemModelMesher original;

    private IBakedModel signModel;
    private IBakedModel cachedBaseModel;

    SignItemModelMesher(ItemModelMesher original) {
        // super receives the wrapped mesher's model manager; all lookups overridden below stay on
        // the wrapped instance.
        super(original.func_178083_a());
        this.original = original;
    }

    @Override
    public IBakedModel func_178089_a(ItemStack stack) {
        // A sign stack for which no image is found falls through to the wrapped mesher like any
        // other stack.
        if (stack != null && SignItems.isSign(stack.func_77973_b())) {
            SignImage sign = SignItems.find(stack);
            if (sign != null) {
                return getSignModel();
            }
        }
        return original.func_178089_a(stack);
    }

    /**
     * A built-in model using the vanilla sign item's camera transforms,
     * rebuilt whenever that base model changes.
     */
    private IBakedModel getSignModel() {
        IBakedModel base = original.func_178089_a(new ItemStack(Items.field_151155_ap));
        if (base == null) {
            // Fall back to the missing model.
            base = func_178083_a().func_174951_a();
        }
        // Compares by identity, so a reload that yields a new base model instance produces a fresh
        // wrapper carrying its transforms.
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
        // Clearing both fields makes the next getSignModel call rebuild from whatever base model
        // the wrapped mesher now returns.
        signModel = null;
        cachedBaseModel = null;
    }
}
