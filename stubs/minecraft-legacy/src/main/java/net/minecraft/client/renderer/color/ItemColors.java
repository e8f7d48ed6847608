// Stand-in of Minecraft's ItemColors (1.9 to 1.12.2; legacy group).
package net.minecraft.client.renderer.color;

public class ItemColors {
}
