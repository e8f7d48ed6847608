// Stand-in of NeoForge's FMLLoader, the version probe boot's NeoForgeMod reads (1.17.1 to 1.21.8 group).
package net.neoforged.fml.loading;

import net.minecraft.SharedConstants;

public final class FMLLoader {

    private FMLLoader() {
    }

    /** The running game's version, as its host set it in SharedConstants. */
    public static VersionInfo versionInfo() {
        return new VersionInfo(SharedConstants.getCurrentVersion().getName());
    }
}
