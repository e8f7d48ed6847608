// Stand-in of Minecraft's buffer source (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {

    default VertexConsumer getBuffer(RenderType renderType) {
        // Null here; in Minecraft this method is abstract.
        return null;
    }

    default VertexConsumer m_6299_(RenderType renderType) {
        return getBuffer(renderType);
    }
}
