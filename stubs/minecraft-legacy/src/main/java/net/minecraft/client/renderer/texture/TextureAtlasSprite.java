// Stand-in of Minecraft's TextureAtlasSprite (legacy group).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
