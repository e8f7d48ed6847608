// Stand-in of FML's Loader (Forge 1.8 to 1.12.2; legacy group): the Minecraft version, which boot's
// ForgeMod reads and the host example sets.
package net.minecraftforge.fml.common;

public class Loader {
    /**
     * Null until set here; FML's is a fixed constant.
     */
    public static String MC_VERSION;
}
