// Stand-in of Minecraft's NBT tag (1.21.10 to 26.3 group).
package net.minecraft.nbt;

public interface Tag {
}
