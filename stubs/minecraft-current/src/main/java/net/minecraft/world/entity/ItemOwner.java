// Stand-in of Minecraft's item owner (1.21.10 to 26.3 group).
package net.minecraft.world.entity;

public interface ItemOwner {
}
