// Stand-in of Minecraft's ModelManager (1.8; legacy group); the 1.14.4 to 1.16.5 renderer.model.ModelManager
// extends it.
package net.minecraft.client.resources.model;

public class ModelManager {
    /** The missing model. */
    public IBakedModel func_174951_a() {
        // Null here; Minecraft returns the missing model.
        return null;
    }
}
