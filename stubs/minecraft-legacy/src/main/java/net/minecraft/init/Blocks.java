// Stand-in of Minecraft's block registry Blocks (1.7.10; legacy group).
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockWallSign;

public class Blocks {
    /** The wall sign. */
    public static final Block field_150444_as = new BlockWallSign();
}
