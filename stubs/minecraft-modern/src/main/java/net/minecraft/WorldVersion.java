// Stand-in of Minecraft's game version (1.17.1 to 1.21.8 group).
package net.minecraft;

/**
 * Holds only the name; no protocol or data version.
 */
public final class WorldVersion {

    private final String name;

    public WorldVersion(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String m_132493_() {
        return name;
    }

    // 1.21.8
    public String name() {
        return name;
    }
}
