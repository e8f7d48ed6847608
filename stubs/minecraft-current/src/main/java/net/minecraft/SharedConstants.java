// Stand-in of Minecraft's SharedConstants (1.21.10 to 26.3 group): the running version, set by the host.
package net.minecraft;

public final class SharedConstants {
    private static volatile WorldVersion currentVersion;

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return currentVersion;
    }

    /** Set by the host example before anything asks. */
    public static void setVersion(WorldVersion version) {
        currentVersion = version;
    }
}
