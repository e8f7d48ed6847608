// Stand-in of Minecraft's Vector3d (1.16.1 to 1.16.5; legacy group), the later name of Vec3d, which it
// extends.
package net.minecraft.util.math.vector;

import net.minecraft.util.math.Vec3d;

public class Vector3d extends Vec3d {
}
