// Stand-in of Minecraft's entity model set (1.17.1 to 1.21.8 group).
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
