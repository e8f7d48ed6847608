// Stand-in of Minecraft's model location, up to 1.21.1 (1.17.1 to 1.21.8 group).
package net.minecraft.client.resources.model;

public class ModelResourceLocation {
}
