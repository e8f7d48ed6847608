// Stand-in of Minecraft's ModelResourceLocation (1.8; legacy group).
package net.minecraft.client.resources.model;

public class ModelResourceLocation {
}
