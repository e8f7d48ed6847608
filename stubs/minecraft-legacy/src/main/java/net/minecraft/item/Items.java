// Stand-in of Minecraft's item registry Items (1.14.4 to 1.16.5; legacy group).
package net.minecraft.item;

import net.minecraft.block.StandingSignBlock;

public class Items {
    /** The oak sign, which places a standing sign. */
    public static final Item field_222071_kr = new BlockItem(new StandingSignBlock());
}
