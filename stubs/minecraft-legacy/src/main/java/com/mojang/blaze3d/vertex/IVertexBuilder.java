// Stand-in of Minecraft's vertex builder IVertexBuilder (1.15.2 to 1.16.5; legacy group).
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.Matrix4f;

public interface IVertexBuilder {
    /** Starts a vertex at a transformed position. */
    default IVertexBuilder func_227888_a_(Matrix4f matrix, float x, float y, float z) {
        // These methods drop their input here; the game's builders store each vertex.
        return this;
    }

    /** The vertex colour. */
    default IVertexBuilder func_225586_a_(int red, int green, int blue, int alpha) {
        return this;
    }

    /** The texture coordinates. */
    default IVertexBuilder func_225583_a_(float u, float v) {
        return this;
    }

    /** The packed light. */
    default IVertexBuilder func_227886_a_(int light) {
        return this;
    }

    /** Ends the vertex. */
    default void func_181675_d() {
    }
}
