// Stand-in of Minecraft's NBT string, as a record from 1.21.5 (1.17.1 to 1.21.8 group).
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
}
