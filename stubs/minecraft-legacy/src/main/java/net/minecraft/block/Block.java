// Stand-in of Minecraft's Block (legacy group).
package net.minecraft.block;

public class Block {
}
