// Stand-in of NeoForge's version info (1.21.10 to 26.3 group).
package net.neoforged.fml.loading;

public record VersionInfo(String mcVersion) {
}
