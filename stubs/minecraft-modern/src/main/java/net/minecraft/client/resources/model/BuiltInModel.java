// Stand-in of Minecraft's built-in model, up to 1.21.3 (1.17.1 to 1.21.8 group).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class BuiltInModel implements BakedModel {

    private final ItemTransforms transforms;
    private final TextureAtlasSprite particleIcon;
    private final boolean usesBlockLight;

    public BuiltInModel(ItemTransforms transforms, ItemOverrides overrides,
                        TextureAtlasSprite particleIcon, boolean usesBlockLight) {
        // The overrides are dropped here, while Minecraft keeps them for its getOverrides method.
        this(transforms, particleIcon, usesBlockLight);
    }

    // 1.21.3 and later
    public BuiltInModel(ItemTransforms transforms, TextureAtlasSprite particleIcon, boolean usesBlockLight) {
        this.transforms = transforms;
        this.particleIcon = particleIcon;
        this.usesBlockLight = usesBlockLight;
    }

    @Override
    public ItemTransforms getTransforms() {
        return transforms;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return particleIcon;
    }

    @Override
    public boolean usesBlockLight() {
        return usesBlockLight;
    }
}
