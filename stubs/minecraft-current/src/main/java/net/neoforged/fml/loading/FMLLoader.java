// Stand-in of NeoForge's FMLLoader (1.21.10 to 26.3 group): answers the version the host set.
package net.neoforged.fml.loading;

import net.minecraft.SharedConstants;

public final class FMLLoader {
    private FMLLoader() {
    }

    public static VersionInfo versionInfo() {
        return SharedConstants.getCurrentVersion() == null ? null
                : new VersionInfo(SharedConstants.getCurrentVersion().name());
    }
}
