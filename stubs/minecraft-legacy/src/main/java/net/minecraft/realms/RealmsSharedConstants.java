// Stand-in of Minecraft's RealmsSharedConstants (1.7.10 to 1.12.2; legacy group). The version is not a
// compile-time constant, so each adapter reads the running game's value; the host example sets it.
package net.minecraft.realms;

public class RealmsSharedConstants {
    public static String VERSION_STRING;
}
