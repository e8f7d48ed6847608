/*
 * NeoForge entry point: resolves the Minecraft version by reflection and passes it to Boot.start
 * as neoforge, which acts at most once.
 */
package obvino.obvino_sign.boot;

import net.neoforged.fml.common.Mod;

@Mod("obvino_sign")
public final class NeoForgeMod
{
    public NeoForgeMod()
    {
        Boot.start("neoforge", minecraftVersion());
    }

    /**
     * Finds the running version by reflection: FMLLoader.versionInfo(), then
     * FMLLoader.getCurrent().getVersionInfo(), and finally version.json.
     */
    private static String minecraftVersion()
    {
        String version = Boot.staticChain("net.neoforged.fml.loading.FMLLoader", "versionInfo", "mcVersion");
        if (version == null)
        {
            // Used when FMLLoader has no static versionInfo: this chain reads the version info
            // from the instance returned by getCurrent.
            version = Boot.staticChain("net.neoforged.fml.loading.FMLLoader", "getCurrent", "getVersionInfo", "mcVersion");
        }
        if (version == null)
        {
            version = Boot.fromVersionJson();
        }
        return version;
    }
}
