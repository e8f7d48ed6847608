// Stand-in of Minecraft's SharedConstants (1.17.1 to 1.21.8 group).
package net.minecraft;

public final class SharedConstants {

    private static WorldVersion currentVersion;

    private SharedConstants() {
    }

    /** Set by the host: the version this game reports. */
    public static void setVersion(String name) {
        currentVersion = new WorldVersion(name);
    }

    // 1.17.1
    public static WorldVersion m_136187_() {
        return currentVersion;
    }

    // 1.18.2 to 1.20.4 (SRG)
    public static WorldVersion m_183709_() {
        return currentVersion;
    }

    public static WorldVersion getCurrentVersion() {
        return currentVersion;
    }
}
