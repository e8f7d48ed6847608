// Stand-in of Minecraft's built-in registries (1.17.1 to 1.21.8 group).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {

    public static final Registry<Item> ITEM = new Registry<>();

    private BuiltInRegistries() {
    }
}
