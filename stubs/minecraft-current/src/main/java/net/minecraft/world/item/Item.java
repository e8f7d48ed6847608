// Stand-in of Minecraft's Item (1.21.10 to 26.3 group): an item with its model id.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class Item {
    final Identifier model;

    public Item(Identifier model) {
        this.model = model;
    }
}
