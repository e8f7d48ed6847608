// Stand-in of Minecraft's render type (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {

    private final ResourceLocation texture;

    private RenderType(ResourceLocation texture) {
        this.texture = texture;
    }

    public static RenderType text(ResourceLocation texture) {
        // A new instance on every call, unlike Minecraft, which caches one per texture.
        return new RenderType(texture);
    }

    public static RenderType m_110497_(ResourceLocation texture) {
        return text(texture);
    }

    // 1.21.3 to 1.21.5
    public static RenderType guiTextured(ResourceLocation texture) {
        return new RenderType(texture);
    }
}
