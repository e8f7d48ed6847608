// Stand-in of Minecraft's vertex consumer (1.17.1 to 1.21.8 group): the chained calls of every
// version side by side.
package com.mojang.blaze3d.vertex;

/**
 * Every call is a default that stores nothing and returns this; the game's buffers write each
 * vertex.
 */
public interface VertexConsumer {

    // Up to 1.19.2
    default VertexConsumer m_85982_(com.mojang.math.Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    // 1.19.3 to 1.20.4 (SRG)
    default VertexConsumer m_252986_(org.joml.Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    default VertexConsumer vertex(org.joml.Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer color(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    default VertexConsumer uv(float u, float v) {
        return this;
    }

    default VertexConsumer m_85969_(int light) {
        return this;
    }

    default VertexConsumer uv2(int light) {
        return this;
    }

    default void m_5752_() {
    }

    default void endVertex() {
    }

    // 1.21.1 and later
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setLight(int light) {
        return this;
    }
}
