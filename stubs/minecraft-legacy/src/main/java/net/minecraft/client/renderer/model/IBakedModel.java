// Stand-in of Minecraft's baked model IBakedModel (1.14.4 to 1.16.5; legacy group), the later name of
// the 1.8 resources.model.IBakedModel, which it extends.
package net.minecraft.client.renderer.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface IBakedModel extends net.minecraft.client.resources.model.IBakedModel {
    /** The particle texture. */
    default TextureAtlasSprite func_177554_e() {
        return null;
    }

    /** Whether the model is lit from the side (1.16). */
    default boolean func_230044_c_() {
        return false;
    }
}
