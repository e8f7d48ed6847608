// Stand-in of Minecraft's BuiltInModel (1.14.4 to 1.16.5; legacy group).
package net.minecraft.client.renderer.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class BuiltInModel implements IBakedModel {
    private final ItemCameraTransforms transforms;
    private final TextureAtlasSprite particle;
    private final boolean sideLit;

    /** The 1.14.4 form. */
    public BuiltInModel(ItemCameraTransforms transforms, ItemOverrideList overrides, TextureAtlasSprite particle) {
        this(transforms, overrides, particle, false);
    }

    /** The 1.15.2 to 1.16.5 form. */
    public BuiltInModel(ItemCameraTransforms transforms, ItemOverrideList overrides, TextureAtlasSprite particle,
            boolean sideLit) {
        // The overrides argument is dropped here and nothing returns it, unlike Minecraft's model,
        // which keeps them.
        this.transforms = transforms;
        this.particle = particle;
        this.sideLit = sideLit;
    }

    @Override
    public ItemCameraTransforms func_177552_f() {
        return transforms;
    }

    /** Drawn by the built-in item renderer. */
    @Override
    public boolean func_177556_c() {
        return true;
    }

    @Override
    public TextureAtlasSprite func_177554_e() {
        return particle;
    }

    @Override
    public boolean func_230044_c_() {
        return sideLit;
    }
}
