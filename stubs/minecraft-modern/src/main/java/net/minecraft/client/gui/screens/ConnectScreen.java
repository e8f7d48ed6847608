// Stand-in of Minecraft's connect screen (1.17.1 to 1.21.8 group): startConnecting records the
// address it was given; nothing connects.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

public class ConnectScreen {

    private static volatile ServerAddress lastAddress;

    private ConnectScreen() {
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address) {
        // parent and minecraft go unused; the game shows this screen in minecraft.
        lastAddress = address;
    }

    /** Read by the host: the address of the last startConnecting, or null. */
    public static ServerAddress lastAddress() {
        return lastAddress;
    }
}
