// Stand-in of Minecraft's item transforms (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {

    // Up to 1.19.3
    public enum TransformType {
        /**
         * Only one of Minecraft's constants here.
         */
        FIRST_PERSON_RIGHT_HAND
    }
}
