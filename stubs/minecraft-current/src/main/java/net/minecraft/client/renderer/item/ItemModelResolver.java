// Stand-in of Minecraft's item model resolver (1.21.10 to 26.3 group).
package net.minecraft.client.renderer.item;

public class ItemModelResolver {
}
