// Stand-in of Minecraft's baked model IBakedModel (1.8; legacy group); the 1.14.4 to 1.16.5
// renderer.model.IBakedModel extends it.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.model.ItemCameraTransforms;

public interface IBakedModel {
    /** The camera transforms of the item model. */
    default ItemCameraTransforms func_177552_f() {
        return null;
    }

    /** Whether the model is drawn by the built-in item renderer. */
    default boolean func_177556_c() {
        return false;
    }
}
