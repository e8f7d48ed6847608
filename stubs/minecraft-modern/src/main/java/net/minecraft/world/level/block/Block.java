// Stand-in of Minecraft's block (1.17.1 to 1.21.8 group).
package net.minecraft.world.level.block;

public class Block {
}
