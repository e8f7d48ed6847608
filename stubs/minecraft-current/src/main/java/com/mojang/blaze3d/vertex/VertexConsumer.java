// Stand-in of Minecraft's VertexConsumer (1.21.10 to 26.3 group).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /**
     * Every method here only returns this, so no vertex data is written anywhere, unlike the
     * game's consumers, which fill vertex buffers.
     */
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
