// Stand-in of Minecraft's ItemCameraTransforms (legacy group): the camera transforms of an item model.
package net.minecraft.client.renderer.model;

public class ItemCameraTransforms {
    /** Where an item is drawn (1.16). */
    public enum TransformType {
    }
}
