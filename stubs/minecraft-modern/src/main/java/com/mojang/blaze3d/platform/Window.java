// Stand-in of Minecraft's window (1.17.1 to 1.21.8 group): SRG and Mojang members side by side; a fixed
// framebuffer size and GUI scale.
package com.mojang.blaze3d.platform;

public class Window {

    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int m_85441_() {
        return getWidth();
    }

    public int getHeight() {
        return height;
    }

    public int m_85442_() {
        return getHeight();
    }

    /**
     * Same as getWidth here; the game keeps the window and framebuffer sizes apart.
     */
    public int getScreenWidth() {
        return width;
    }

    public int m_85443_() {
        return getScreenWidth();
    }

    public int getScreenHeight() {
        return height;
    }

    public int m_85444_() {
        return getScreenHeight();
    }

    public double getGuiScale() {
        return guiScale;
    }

    public double m_85449_() {
        return getGuiScale();
    }
}
