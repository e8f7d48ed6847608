// Stand-in of Minecraft's server connecting screen (1.14.4 to 1.16.5; legacy group).
package net.minecraft.client.gui.screen;

import net.minecraft.client.Minecraft;

public class ConnectingScreen extends Screen {
    public ConnectingScreen(Screen parent, Minecraft mc, String host, int port) {
        // Ignores its arguments and does not connect.
        super(null);
    }
}
