// Stand-in of Minecraft's mouse handler (1.17.1 to 1.21.8 group).
package net.minecraft.client;

public class MouseHandler {

    public double xpos() {
        // Always 0; the game tracks the cursor.
        return 0;
    }

    public double m_91589_() {
        return xpos();
    }

    public double ypos() {
        return 0;
    }

    public double m_91594_() {
        return ypos();
    }
}
