// Stand-in of Minecraft's camera (1.17.1 to 1.21.8 group).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {

    public Vec3 getPosition() {
        // Always the origin; the game's camera follows its entity.
        return new Vec3(0, 0, 0);
    }

    public Vec3 m_90583_() {
        return getPosition();
    }
}
