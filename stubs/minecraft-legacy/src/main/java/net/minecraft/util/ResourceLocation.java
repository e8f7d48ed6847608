// Stand-in of Minecraft's ResourceLocation (legacy group).
package net.minecraft.util;

/**
 * Compares by identity here; Minecraft's equals path and namespace.
 */
public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }
}
