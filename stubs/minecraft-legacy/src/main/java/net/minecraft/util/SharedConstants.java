// Stand-in of Minecraft's SharedConstants (1.14.4 to 1.16.5; legacy group).
package net.minecraft.util;

import com.mojang.bridge.game.GameVersion;

public class SharedConstants {
    /** The running game version. */
    public static GameVersion func_215069_a() {
        return null;
    }
}
