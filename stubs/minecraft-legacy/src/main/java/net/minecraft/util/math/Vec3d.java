// Stand-in of Minecraft's Vec3d (1.15.2; legacy group); the 1.16 Vector3d extends it.
package net.minecraft.util.math;

public class Vec3d {
    public double field_72450_a;
    public double field_72448_b;
    public double field_72449_c;
}
