// Stand-in of Minecraft's item model mesher (1.8 to 1.16.5; legacy group): the 1.8 members and the
// 1.14.4 to 1.16.5 ones side by side. The model and the model manager come back as the type the caller
// takes: 1.8's, or those of 1.14.4 on, which are their later names and extend them.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.IBakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class ItemModelMesher {
    /** The one model every stack has here, of 1.14.4's type, which extends 1.8's. */
    private static final net.minecraft.client.renderer.model.IBakedModel MODEL =
            new net.minecraft.client.renderer.model.IBakedModel() {
            };

    private final ModelManager modelManager;

    public ItemModelMesher(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    /** The model of a stack. */
    @SuppressWarnings("unchecked")
    public <M extends IBakedModel> M func_178089_a(ItemStack stack) {
        // The same model for every stack here; Minecraft looks it up by item and metadata.
        return (M) MODEL;
    }

    @SuppressWarnings("unchecked")
    public <M extends ModelManager> M func_178083_a() {
        return (M) modelManager;
    }

    /** Rebuilds the model cache. */
    public void func_178085_b() {
    }

    // ---- 1.8 ----

    public TextureAtlasSprite func_178082_a(Item item) {
        return null;
    }

    public TextureAtlasSprite func_178087_a(Item item, int meta) {
        return null;
    }

    public void func_178086_a(Item item, int meta, ModelResourceLocation location) {
    }

    public void func_178080_a(Item item, ItemMeshDefinition definition) {
    }

    // ---- 1.14.4 to 1.16.5 ----

    public net.minecraft.client.renderer.model.IBakedModel func_199312_b(Item item) {
        return null;
    }

    public void func_199311_a(Item item, net.minecraft.client.renderer.model.ModelResourceLocation location) {
    }
}
