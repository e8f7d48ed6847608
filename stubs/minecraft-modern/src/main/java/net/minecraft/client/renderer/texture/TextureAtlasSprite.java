// Stand-in of Minecraft's atlas sprite (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
