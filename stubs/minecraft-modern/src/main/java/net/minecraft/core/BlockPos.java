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
        return getX();
    }

    public int getY() {
        return y;
    }

    public int m_123342_() {
        return getY();
    }

    public int getZ() {
        return z;
    }

    public int m_123343_() {
        return getZ();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode() {
        // Mixes x, y and z in another order than the game's Vec3i, so the hash values differ.
        return (x * 31 + y) * 31 + z;
    }
}
