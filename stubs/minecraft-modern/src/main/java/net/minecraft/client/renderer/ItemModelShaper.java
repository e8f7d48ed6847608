// Stand-in of Minecraft's item model lookup, up to 1.21.3 (1.17.1 to 1.21.8 group): SRG and Mojang
// members side by side.
package net.minecraft.client.renderer;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemModelShaper {

    private final ModelManager modelManager;

    public ItemModelShaper(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public BakedModel getItemModel(ItemStack stack) {
        // Always null in this stub, while Minecraft returns the item's baked model, falling back
        // to the missing model.
        return null;
    }

    public BakedModel m_109406_(ItemStack stack) {
        return getItemModel(stack);
    }

    public BakedModel getItemModel(Item item) {
        return null;
    }

    public BakedModel m_109394_(Item item) {
        return null;
    }

    // 1.21.3 and later
    public BakedModel getItemModel(ResourceLocation location) {
        return null;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ModelManager m_109393_() {
        return modelManager;
    }

    public void register(Item item, ModelResourceLocation location) {
    }

    public void m_109396_(Item item, ModelResourceLocation location) {
    }

    public void rebuildCache() {
    }

    public void m_109403_() {
    }

    // 1.21.3 and later
    public void invalidateCache() {
    }
}
