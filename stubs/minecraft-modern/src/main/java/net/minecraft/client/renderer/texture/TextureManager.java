// Stand-in of Minecraft's texture manager (1.17.1 to 1.21.8 group): SRG and Mojang members side by
// side.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {

    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void m_118495_(ResourceLocation id, DynamicTexture texture) {
        register(id, texture);
    }

    public void release(ResourceLocation id) {
        // Only forgets the texture here; Minecraft also closes it.
        textures.remove(id);
    }

    public void m_118513_(ResourceLocation id) {
        release(id);
    }
}
