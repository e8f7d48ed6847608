// Stand-in of Minecraft's version record (1.21.10 to 26.3 group).
package net.minecraft;

public record WorldVersion(String name) {
}
