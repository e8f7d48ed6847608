// Stand-in of Minecraft's block position (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.core;

public class BlockPos {

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int m_123341_() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int m_123342_() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public int m_123343_() {
        return z;
    }
}
