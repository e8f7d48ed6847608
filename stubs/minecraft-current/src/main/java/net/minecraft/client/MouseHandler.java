// Stand-in of Minecraft's mouse handler (1.21.10 to 26.3 group): the cursor stays at the window's corner.
package net.minecraft.client;

public class MouseHandler {
    /**
     * This is always 0 here, while the game reports where the cursor is.
     */
    public double xpos() {
        return 0.0;
    }

    public double ypos() {
        return 0.0;
    }
}
