// Stand-in of FML's Loader (Forge 1.7.10; legacy group): the Minecraft version, which boot's
// LegacyFmlMod reads and the host example sets.
package cpw.mods.fml.common;

public class Loader {
    public static String MC_VERSION;
}
