// Stand-in of Minecraft's disconnected screen (1.14.4 to 1.16.5; legacy group).
package net.minecraft.client.gui.screen;

public class DisconnectedScreen extends Screen {
    private DisconnectedScreen() {
        super(null);
    }
}
