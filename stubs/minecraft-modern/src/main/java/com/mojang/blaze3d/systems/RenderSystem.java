// Stand-in of Minecraft's render state calls (1.17.1 to 1.21.8 group): SRG and Mojang members side
// by side.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

/**
 * Each call here is empty; the game's change the GL state.
 */
public final class RenderSystem {

    private RenderSystem() {
    }

    // Up to 1.19.4
    public static void m_157456_(int unit, ResourceLocation texture) {
    }

    public static void enableBlend() {
    }

    public static void m_69478_() {
    }

    public static void disableBlend() {
    }

    public static void m_69461_() {
    }
}
