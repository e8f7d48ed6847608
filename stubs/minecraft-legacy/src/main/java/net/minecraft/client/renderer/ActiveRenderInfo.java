// Stand-in of Minecraft's camera ActiveRenderInfo (1.15.2 to 1.16.5; legacy group).
package net.minecraft.client.renderer;

import net.minecraft.util.math.vector.Vector3d;

public class ActiveRenderInfo {
    /** The camera position; 1.15.2 takes it as the Vec3d it extends. */
    public Vector3d func_216785_c() {
        return null;
    }
}
