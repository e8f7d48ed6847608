// Stand-in of Minecraft's baked model (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {

    default ItemTransforms getTransforms() {
        // Null by default here; in Minecraft these model accessors are abstract.
        return null;
    }

    default ItemTransforms m_7442_() {
        return getTransforms();
    }

    default TextureAtlasSprite getParticleIcon() {
        return null;
    }

    default TextureAtlasSprite m_6160_() {
        return getParticleIcon();
    }

    default boolean usesBlockLight() {
        return false;
    }

    default boolean m_7547_() {
        return usesBlockLight();
    }
}
