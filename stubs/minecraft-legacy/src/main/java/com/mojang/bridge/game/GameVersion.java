// Stand-in of Minecraft's GameVersion (1.14.4 to 1.16.5; legacy group).
package com.mojang.bridge.game;

public interface GameVersion {
    /** The version name, e.g. 1.16.5. */
    default String getName() {
        return null;
    }
}
