// Stand-in of Minecraft's block state model set (26.2 and later form of the 1.21.10 to 26.3 group).
package net.minecraft.client.renderer.block;

public class BlockStateModelSet {
}
