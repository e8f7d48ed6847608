// Stand-in of Minecraft's GUI drawing helpers, up to 1.19.4 (1.17.1 to 1.21.8 group).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiComponent {

    /**
     * Draws nothing here, unlike the game's helper.
     */
    public static void m_93133_(PoseStack poseStack, int x, int y, float u, float v,
                                int width, int height, int textureWidth, int textureHeight) {
    }
}
