// Stand-in of Minecraft's Direction (1.21.10 to 26.3 group): the horizontal ones a wall sign faces.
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
}
