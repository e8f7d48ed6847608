// Stand-in of Minecraft's texture base class Texture (1.15.2 to 1.16.5; legacy group).
package net.minecraft.client.renderer.texture;

public class Texture {
}
