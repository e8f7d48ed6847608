// Stand-in of Minecraft's Identifier (1.21.11 to 26.3 form of the 1.21.10 to 26.3 group).
package net.minecraft.resources;

/**
 * fromNamespaceAndPath accepts any strings here, whereas Minecraft's rejects invalid characters.
 */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ':' + path;
    }
}
