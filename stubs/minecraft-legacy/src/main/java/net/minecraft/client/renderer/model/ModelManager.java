// Stand-in of Minecraft's ModelManager (1.14.4 to 1.16.5; legacy group), the later name of the 1.8
// resources.model.ModelManager, which it extends.
package net.minecraft.client.renderer.model;

public class ModelManager extends net.minecraft.client.resources.model.ModelManager {
}
