// Stand-in of NeoForge's VersionInfo (1.17.1 to 1.21.8 group).
package net.neoforged.fml.loading;

public final class VersionInfo {

    private final String mcVersion;

    public VersionInfo(String mcVersion) {
        this.mcVersion = mcVersion;
    }

    public String mcVersion() {
        return mcVersion;
    }
}
