// Stand-in of Minecraft's PoseStack (1.21.10 to 26.3 group).
package com.mojang.blaze3d.vertex;

public final class PoseStack {
    /**
     * This is one shared pose with no matrices and no push or pop, unlike the game's stack.
     */
    private final Pose pose = new Pose();

    public Pose last() {
        return pose;
    }

    public static final class Pose {
    }
}
