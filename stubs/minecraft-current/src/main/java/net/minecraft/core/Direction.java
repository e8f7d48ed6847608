// Stand-in of Minecraft's Direction (1.21.10 to 26.3 group): the way a wall sign faces.
package net.minecraft.core;

/**
 * Has no constants and toYRot always returns 0, unlike Minecraft's six directions.
 */
public enum Direction {
    ;

    public float toYRot() {
        return 0;
    }
}
