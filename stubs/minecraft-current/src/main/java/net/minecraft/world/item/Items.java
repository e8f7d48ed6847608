// Stand-in of Minecraft's Items (1.21.10 to 26.3 group): the oak sign, registered with its block.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.StandingSignBlock;

public final class Items {
    /**
     * A plain BlockItem here; Minecraft's oak sign is a SignItem.
     */
    public static final Item OAK_SIGN = BuiltInRegistries.ITEM.register(new BlockItem(
            BuiltInRegistries.BLOCK.register(new StandingSignBlock()),
            Identifier.fromNamespaceAndPath("minecraft", "oak_sign")));

    private Items() {
    }
}
