// Stand-in of Minecraft's frustum (1.21.10 to 26.3 group): it sees everything.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
