// Stand-in of Minecraft's Item (legacy group).
package net.minecraft.item;

public class Item {
}
