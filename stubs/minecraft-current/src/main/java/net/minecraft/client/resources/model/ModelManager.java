// Stand-in of Minecraft's model manager (1.21.10 to 26.3 group): the item models by id; no block models.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

/**
 * An unknown id gives null here, whereas Minecraft returns its missing-item model, and
 * getBlockStateModelSet is always null.
 */
public class ModelManager {
    private Map<Identifier, ItemModel> itemModels;

    public ModelManager(Map<Identifier, ItemModel> itemModels) {
        this.itemModels = itemModels;
    }

    /** The current item model of the id, or null. */
    public ItemModel getItemModel(Identifier id) {
        return itemModels.get(id);
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return null;
    }
}
