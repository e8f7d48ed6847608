// Stand-in of Minecraft's title screen MainMenuScreen (1.14.4 to 1.16.5; legacy group).
package net.minecraft.client.gui.screen;

public class MainMenuScreen extends Screen {
    public MainMenuScreen() {
        super(null);
    }
}
