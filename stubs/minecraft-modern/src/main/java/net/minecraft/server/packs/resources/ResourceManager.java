// Stand-in of Minecraft's resource manager (1.17.1 to 1.21.8 group).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
