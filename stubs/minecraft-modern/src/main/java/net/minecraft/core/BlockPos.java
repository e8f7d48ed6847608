// Stand-in of Minecraft's block position (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.core;

public class BlockPos {

    public int getX() {
        return 0;
    }

    public int m_123341_() {
        return getX();
    }

    public int getY() {
        return 0;
    }

    public int m_123342_() {
        return getY();
    }

    public int getZ() {
        return 0;
    }

    public int m_123343_() {
        return getZ();
    }
}
