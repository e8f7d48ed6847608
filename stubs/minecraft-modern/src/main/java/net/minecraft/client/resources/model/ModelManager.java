// Stand-in of Minecraft's model manager (1.17.1 to 1.21.8 group): the item models by id, from 1.21.4.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {

    // Found by the adapters among the Map fields.
    private Map<ResourceLocation, ItemModel> itemModels;

    public ModelManager(Map<ResourceLocation, ItemModel> itemModels) {
        this.itemModels = itemModels;
    }

    /** The current item model of the id, or null. */
    public ItemModel getItemModel(ResourceLocation id) {
        return itemModels.get(id);
    }
}
