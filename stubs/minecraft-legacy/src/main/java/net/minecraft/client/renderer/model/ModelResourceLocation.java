// Stand-in of Minecraft's ModelResourceLocation (1.14.4 to 1.16.5; legacy group).
package net.minecraft.client.renderer.model;

public class ModelResourceLocation {
}
