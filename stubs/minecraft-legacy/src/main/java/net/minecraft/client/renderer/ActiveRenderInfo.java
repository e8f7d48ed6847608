// Stand-in of Minecraft's camera ActiveRenderInfo (1.15.2 to 1.16.5; legacy group): it stays at the
// origin, where the host example's player stands.
package net.minecraft.client.renderer;

import net.minecraft.util.math.vector.Vector3d;

public class ActiveRenderInfo {
    private final Vector3d position = new Vector3d();

    /** The camera position; 1.15.2 takes it as the Vec3d it extends. */
    public Vector3d func_216785_c() {
        return position;
    }
}
