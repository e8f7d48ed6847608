// Stand-in of Minecraft's block state property (1.14.4 to 1.16.5; legacy group).
package net.minecraft.state;

public class Property<T> {
}
