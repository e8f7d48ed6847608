// Stand-in of Minecraft's direction (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.core;

public enum Direction {
    ;

    public float toYRot() {
        // Always 0 in this stub, unlike Minecraft, whose toYRot gives the angle of a horizontal
        // facing.
        return 0;
    }

    public float m_122435_() {
        return toYRot();
    }
}
