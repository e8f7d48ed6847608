// Stand-in of Minecraft's direction (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.core;

public enum Direction {
    NORTH(180), SOUTH(0), WEST(90), EAST(270);

    private final float yRot;

    Direction(float yRot) {
        this.yRot = yRot;
    }

    public float toYRot() {
        return yRot;
    }

    public float m_122435_() {
        return yRot;
    }
}
