// Stand-in of Minecraft's ResourceLocation (1.21.10 form of the 1.21.10 to 26.3 group).
package net.minecraft.resources;

/**
 * fromNamespaceAndPath accepts any strings here, whereas Minecraft's rejects invalid characters.
 */
public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ':' + path;
    }
}
