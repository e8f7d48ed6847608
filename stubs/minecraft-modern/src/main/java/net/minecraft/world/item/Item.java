// Stand-in of Minecraft's item (1.17.1 to 1.21.8 group).
package net.minecraft.world.item;

public class Item {
}
