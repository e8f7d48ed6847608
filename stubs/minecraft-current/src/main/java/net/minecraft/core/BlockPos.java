// Stand-in of Minecraft's BlockPos (1.21.10 to 26.3 group).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/**
 * There is no mutable form here, so immutable always returns this, whereas Minecraft's
 * MutableBlockPos returns a copy.
 */
public final class BlockPos {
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

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos immutable() {
        return this;
    }

    /** Squared distance from the block's centre to the point. */
    public double distToCenterSqr(Vec3 point) {
        double dx = x + 0.5 - point.x;
        double dy = y + 0.5 - point.y;
        double dz = z + 0.5 - point.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }
}
