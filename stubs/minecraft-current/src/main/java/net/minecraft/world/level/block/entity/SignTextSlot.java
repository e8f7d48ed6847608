// Stand-in of Minecraft's sign side (26.3 form of the 1.21.10 to 26.3 group).
package net.minecraft.world.level.block.entity;

public enum SignTextSlot {
    FRONT, BACK
}
