// Stand-in of Minecraft's item (1.17.1 to 1.21.8 group): the id of its item model, from 1.21.4.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {

    final ResourceLocation model;

    protected Item(ResourceLocation model) {
        this.model = model;
    }
}
