// Stand-in of Minecraft's pose stack (1.17.1 to 1.21.8 group): SRG and Mojang members side by
// side, and the 2D matrix stack calls that the 1.21.8 adapters make on GuiGraphics.pose().
package com.mojang.blaze3d.vertex;

public class PoseStack {

    private final Pose last = new Pose();

    public Pose last() {
        return last;
    }

    public Pose m_85850_() {
        return last();
    }

    /**
     * Push, pop and scale do nothing here, so last() never moves; the game's change the stack.
     */
    public void pushPose() {
    }

    public void m_85836_() {
    }

    public void scale(float x, float y, float z) {
    }

    public void m_85841_(float x, float y, float z) {
    }

    public void popPose() {
    }

    public void m_85849_() {
    }

    // 1.21.8 GuiGraphics
    public void pushMatrix() {
    }

    public void scale(float x, float y) {
    }

    public void popMatrix() {
    }

    public static final class Pose {

        private final org.joml.Matrix4f pose = new org.joml.Matrix4f();

        public org.joml.Matrix4f pose() {
            return pose;
        }

        public org.joml.Matrix4f m_252922_() {
            return pose;
        }

        // Up to 1.19.2
        public com.mojang.math.Matrix4f m_85861_() {
            return new com.mojang.math.Matrix4f();
        }
    }
}
