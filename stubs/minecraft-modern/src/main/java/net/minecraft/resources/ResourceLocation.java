// Stand-in of Minecraft's resource location (1.17.1 to 1.21.8 group).
package net.minecraft.resources;

public final class ResourceLocation {

    private final String namespace;
    private final String path;

    /**
     * No check of the characters here, unlike Minecraft, which throws on a namespace or path with
     * invalid characters.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    // 1.21.1 and later
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}
