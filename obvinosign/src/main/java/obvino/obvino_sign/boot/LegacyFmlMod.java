/*
 * Entry point for the older cpw FML: reads Loader.MC_VERSION reflectively and starts the forge
 * target, passing null if the field is absent.
 */
package obvino.obvino_sign.boot;

import cpw.mods.fml.common.Mod;

@Mod(
        modid = "obvino_sign",
        name = "MarumaSign",
        version = BootInfo.VERSION,
        acceptableRemoteVersions = "*"
)
public final class LegacyFmlMod
{
    public LegacyFmlMod()
    {
        Boot.start("forge", Boot.staticField("cpw.mods.fml.common.Loader", "MC_VERSION"));
    }
}
