// Stand-in of Minecraft's block state property (1.17.1 to 1.21.8 group).
package net.minecraft.world.level.block.state.properties;

public class Property<T extends Comparable<T>> {
}
