// Stand-in of Minecraft's TextureManager (legacy group): registers, binds and deletes nothing.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    /** Binds a texture. */
    public void func_110577_a(ResourceLocation location) {
    }

    /** Registers a dynamic texture under a new location made from the name (1.7.10 to 1.12.2). */
    public ResourceLocation func_110578_a(String name, DynamicTexture texture) {
        // Null here; Minecraft returns a fresh dynamic location.
        return null;
    }

    /** Registers a texture (1.14.4). */
    public void func_110579_a(ResourceLocation location, Texture texture) {
    }

    /** Registers a texture (1.15.2 to 1.16.5). */
    public void func_229263_a_(ResourceLocation location, Texture texture) {
    }

    /** Deletes a texture. */
    public void func_147645_c(ResourceLocation location) {
    }
}
