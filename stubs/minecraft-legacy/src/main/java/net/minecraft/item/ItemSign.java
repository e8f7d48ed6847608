// Stand-in of Minecraft's sign item ItemSign (1.7.10 to 1.12.2; legacy group).
package net.minecraft.item;

public class ItemSign extends Item {
}
