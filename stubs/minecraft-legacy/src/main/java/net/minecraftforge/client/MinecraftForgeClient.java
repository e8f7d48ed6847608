// Stand-in of Forge's MinecraftForgeClient (1.7.10; legacy group): the item renderers by item.
package net.minecraftforge.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.item.Item;

public class MinecraftForgeClient {
    private static final Map<Item, IItemRenderer> RENDERERS = new ConcurrentHashMap<>();

    public static void registerItemRenderer(Item item, IItemRenderer renderer) {
        // Nothing here reads it back, unlike Forge.
        RENDERERS.put(item, renderer);
    }
}
