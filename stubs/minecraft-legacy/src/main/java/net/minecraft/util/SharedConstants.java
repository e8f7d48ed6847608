// Stand-in of Minecraft's SharedConstants (1.14.4 to 1.16.5; legacy group): the running game version,
// which the host example sets.
package net.minecraft.util;

import com.mojang.bridge.game.GameVersion;

public class SharedConstants {
    private static GameVersion version;

    /** The running game version. */
    public static GameVersion func_215069_a() {
        return version;
    }

    public static void setVersion(GameVersion running) {
        version = running;
    }
}
