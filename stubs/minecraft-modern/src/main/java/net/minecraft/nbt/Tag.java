// Stand-in of Minecraft's NBT tag (1.17.1 to 1.21.8 group).
package net.minecraft.nbt;

public interface Tag {

    int TAG_STRING = 8;
}
