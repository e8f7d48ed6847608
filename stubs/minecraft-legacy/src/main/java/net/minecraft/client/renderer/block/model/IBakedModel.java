// Stand-in of Minecraft's baked model IBakedModel (1.9 to 1.12.2; legacy group).
package net.minecraft.client.renderer.block.model;

public interface IBakedModel {
}
