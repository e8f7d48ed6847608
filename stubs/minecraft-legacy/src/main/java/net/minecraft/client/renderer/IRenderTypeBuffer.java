// Stand-in of Minecraft's IRenderTypeBuffer (1.15.2 to 1.16.5; legacy group).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.IVertexBuilder;

public interface IRenderTypeBuffer {
    default IVertexBuilder getBuffer(RenderType type) {
        // Abstract in Minecraft; null here.
        return null;
    }
}
