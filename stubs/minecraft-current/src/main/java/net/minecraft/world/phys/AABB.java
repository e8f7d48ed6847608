// Stand-in of Minecraft's AABB (1.21.10 to 26.3 group).
package net.minecraft.world.phys;

public class AABB {
    /**
     * Private here; Minecraft's bounds are public final fields.
     */
    private final double minX;
    private final double minY;
    private final double minZ;
    private final double maxX;
    private final double maxY;
    private final double maxZ;

    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }
}
