// Stand-in of Minecraft's GUI drawing context, from 1.20.1 (1.17.1 to 1.21.8 group): SRG and Mojang
// members side by side.
package net.minecraft.client.gui;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Every blit here draws nothing, where the game's draw the given texture region.
 */
public class GuiGraphics {

    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public PoseStack m_280168_() {
        return pose();
    }

    // Position, texture offset, size and texture size, up to 1.21.1.
    public void blit(ResourceLocation texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v,
                          int width, int height, int textureWidth, int textureHeight) {
    }

    // Corners and texture bounds, 1.21.8.
    public void blit(ResourceLocation texture, int x0, int y0, int x1, int y1,
                     float u0, float u1, float v0, float v1) {
    }

    // The all-int calls (neoforge 1.20.4, forge and neoforge 1.21.1, forge 1.21.8), which both forms
    // above take, so neither would be chosen.
    public void blit(ResourceLocation texture, int a, int b, int c, int d, int e, int f, int g, int h) {
    }

    // 1.21.3 to 1.21.5
    public void blit(Function<ResourceLocation, RenderType> renderType, ResourceLocation texture,
                     int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }
}
