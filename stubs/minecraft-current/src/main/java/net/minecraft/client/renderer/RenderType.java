// Stand-in of Minecraft's render type (1.21.10 form of the 1.21.10 to 26.3 group): a text type on a texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Makes a text render type for a texture, but text builds a new instance on every call, whereas
 * Minecraft's caches one per texture.
 */
public final class RenderType {
    private final ResourceLocation texture;

    private RenderType(ResourceLocation texture) {
        this.texture = texture;
    }

    public static RenderType text(ResourceLocation texture) {
        return new RenderType(texture);
    }
}
