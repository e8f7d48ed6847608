// Stand-in of Minecraft's wall sign block BlockWallSign (1.7.10 to 1.12.2; legacy group).
package net.minecraft.block;

public class BlockWallSign extends Block {
}
