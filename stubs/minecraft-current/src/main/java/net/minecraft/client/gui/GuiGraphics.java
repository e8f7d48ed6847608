// Stand-in of Minecraft's GuiGraphics (1.21.10 and 1.21.11 form of the 1.21.10 to 26.3 group).
package net.minecraft.client.gui;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3x2fStack;

public class GuiGraphics {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Both blits draw nothing here, while the game draws the textured rectangle.
     */
    public void blit(ResourceLocation texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
    }
}
