// Stand-in of Minecraft's item model resolver, from 1.21.4 (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer.item;

public class ItemModelResolver {
}
