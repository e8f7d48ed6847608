// Stand-in of Minecraft's string tag (1.21.10 to 26.3 group).
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
}
