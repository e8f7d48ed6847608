// Stand-in of Minecraft's texture manager (1.21.10 to 26.3 group): keeps the textures registered with it.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceLocation;

/**
 * Replacing or releasing a texture only drops it from the map here, whereas Minecraft's also
 * closes the old texture.
 */
public class TextureManager {
    private final Map<Object, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void register(ResourceLocation id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        textures.remove(id);
    }

    public void release(ResourceLocation id) {
        textures.remove(id);
    }
}
