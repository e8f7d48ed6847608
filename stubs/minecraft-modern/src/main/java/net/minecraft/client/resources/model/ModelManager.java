// Stand-in of Minecraft's model manager (1.17.1 to 1.21.8 group).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {

    // The item models by id, from 1.21.4: found by the adapters among the Map fields.
    private Map<ResourceLocation, ItemModel> itemModels = new HashMap<>();
}
