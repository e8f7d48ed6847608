// Stand-in of Minecraft's window (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package com.mojang.blaze3d.platform;

public class Window {

    public int getWidth() {
        return 0;
    }

    public int m_85441_() {
        return getWidth();
    }

    public int getHeight() {
        return 0;
    }

    public int m_85442_() {
        return getHeight();
    }

    public int getScreenWidth() {
        return 0;
    }

    public int m_85443_() {
        return getScreenWidth();
    }

    public int getScreenHeight() {
        return 0;
    }

    public int m_85444_() {
        return getScreenHeight();
    }

    public double getGuiScale() {
        return 1;
    }

    public double m_85449_() {
        return getGuiScale();
    }
}
