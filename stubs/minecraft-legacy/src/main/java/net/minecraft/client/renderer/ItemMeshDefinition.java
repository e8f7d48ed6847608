// Stand-in of Minecraft's ItemMeshDefinition (1.8; legacy group).
package net.minecraft.client.renderer;

public interface ItemMeshDefinition {
}
