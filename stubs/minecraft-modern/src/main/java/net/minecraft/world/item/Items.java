// Stand-in of Minecraft's items (1.17.1 to 1.21.8 group): SRG and Mojang fields side by side; the oak
// sign, registered with its block.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.StandingSignBlock;

public final class Items {

    public static final Item OAK_SIGN = BuiltInRegistries.ITEM.register(
            new BlockItem(new StandingSignBlock(), new ResourceLocation("minecraft", "oak_sign")));
    public static final Item f_42438_ = OAK_SIGN;

    private Items() {
    }
}
