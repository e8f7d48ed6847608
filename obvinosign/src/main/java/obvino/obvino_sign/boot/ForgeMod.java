/*
 * Forge entry point: constructing the mod object finds the running Minecraft version through
 * several reflective lookups and passes it to Boot.start under the loader name forge. Each lookup
 * runs only when the previous one returned null, so the first one that the installed Forge
 * supports wins.
 */
package obvino.obvino_sign.boot;

import net.minecraftforge.fml.common.Mod;

@Mod(
        value = "obvino_sign",
        modid = "obvino_sign",
        name = "MarumaSign",
        version = BootInfo.VERSION,
        clientSideOnly = true,
        acceptableRemoteVersions = "*"
)
public final class ForgeMod
{
    public ForgeMod()
    {
        // A null version still reaches Boot.start, which logs an error and disables the mod
        // instead of throwing.
        Boot.start("forge", minecraftVersion());
    }

    /**
     * Finds the running version by reflection: MCPVersion, then the legacy Loader constant, then
     * FMLLoader's version info, and finally version.json.
     */
    private static String minecraftVersion()
    {
        String version = Boot.staticChain("net.minecraftforge.versions.mcp.MCPVersion", "getMCVersion");
        if (version == null)
        {
            version = Boot.staticField("net.minecraftforge.fml.common.Loader", "MC_VERSION");
        }
        if (version == null)
        {
            version = Boot.staticChain("net.minecraftforge.fml.loading.FMLLoader", "versionInfo", "mcVersion");
        }
        if (version == null)
        {
            version = Boot.fromVersionJson();
        }
        return version;
    }
}
