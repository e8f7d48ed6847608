// Stand-in of Minecraft's disconnected screen (1.17.1 to 1.21.8 group).
package net.minecraft.client.gui.screens;

public class DisconnectedScreen extends Screen {

    /**
     * No one can make this here; the game's constructor is public.
     */
    private DisconnectedScreen() {
        super(null);
    }
}
