// Stand-in of Minecraft's BuiltInModel (1.8; legacy group).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.model.ItemCameraTransforms;

/**
 * Not built-in here: func_177556_c stays false, unlike Minecraft's.
 */
public class BuiltInModel implements IBakedModel {
    private final ItemCameraTransforms transforms;

    public BuiltInModel(ItemCameraTransforms transforms) {
        this.transforms = transforms;
    }

    @Override
    public ItemCameraTransforms func_177552_f() {
        return transforms;
    }
}
